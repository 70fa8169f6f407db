/*
 * Produces a stream pairing the actor user with loaded info for their friends and invited users,
 * built from the user, group and direct-chat streams. Any change in those inputs, or any
 * user-updated signal, pushes the latest triple downstream. An info load still running is
 * cancelled when a newer triple arrives. refresh asks the group manager, then the chat manager, to
 * refresh.
 */
package com.obledex.app.feature.friends.usecases

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.friends.UserInfos
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest

class LoadFriendsUseCase(
    loadUserInfos: LoadUserInfosUseCase,
    groupManager: GroupManager,
    chatManager: ChatManager,
    userManager: UserManager
) {

    private val logger: Logger = EloLogger()
    private val groupManager: GroupManager
    private val chatManager: ChatManager
    private val userManager: UserManager
    private val loadUserInfos: LoadUserInfosUseCase

    init {
        this.loadUserInfos = loadUserInfos
        this.groupManager = groupManager
        this.chatManager = chatManager
        this.userManager = userManager
    }

    suspend fun refresh() {
        groupManager.refresh()
        chatManager.refresh()
    }

    operator fun invoke(): Flow<Pair<User, UserInfos>> {
        val userFlow = userManager.actorUser
            .filterNotNull()
            .distinctUntilChangedBy { it.invitedUserIds }
        val groupsFlow = groupManager.groups.filterNotNull()
        val chatsFlow = chatManager.streamChats()
            .debounce(250.milliseconds)
            .map { chats ->
                chats.filter { it.chatId is ChatId.Direct }
            }
        return combine(userFlow, groupsFlow, chatsFlow) { user, groups, chats ->
            Triple(user, groups, chats)
        }
            // Re-emit the latest state every time a user gets updated
            .transformLatest { (user, groups, chats) ->
                emit(Triple(user, groups, chats))
                // This collect keeps running until transformLatest cancels it for a newer triple,
                // re-emitting the same triple on every userUpdated signal.
                userManager.userUpdated.map { true }.collect { emit(Triple(user, groups, chats)) }
            }
            .mapLatest { (user, groups, chats) ->
                logger.debug { "mapLatest" }
                val friendUserIds = groups.values.mapToFriendsUserIds(user.userId, chats)
                // A null invitedUserIds adds nothing, and ids are not deduplicated against friend
                // ids.
                val userIds = friendUserIds.userIds + (user.invitedUserIds ?: emptyList())
                // mapLatest cancels this load if a newer triple arrives first.
                val userInfos = loadUserInfos(
                    user.userId,
                    userIds,
                    chats
                )
                user to userInfos
            }
    }
}
