package com.obledex.app.feature.friends.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.friends.FriendsNotifications
import com.obledex.app.core.business.friends.FriendsNotificationsUseCase
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.inverseFriendInvitations
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

/**
 * Counts the actor's direct chats with unread messages and the friend requests that wait for the
 * actor's answer, anew on each change of the actor, the chats or the groups.
 */
class DefaultFriendsNotificationsUseCase(
    private val actorManager: ActorManager,
    private val chatManager: ChatManager,
    private val groupManager: GroupManager,
) : FriendsNotificationsUseCase {
    override fun invoke(): Flow<FriendsNotifications> =
        combine(actorManager.actorUser.filterNotNull(), chatManager.streamChats(), groupManager.groups) { actorUser, chats, _ ->
            FriendsNotifications(
                unreadChats = chats.count { it.chatId is ChatId.Direct && it.hasUnreadMessages },
                friendRequests = groupManager.inverseFriendInvitations(actorUser.userId).size,
            )
        }.distinctUntilChanged()
}
