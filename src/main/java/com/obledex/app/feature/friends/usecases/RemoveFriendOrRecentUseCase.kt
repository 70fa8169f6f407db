/*
 * Removes another user from the actor's friendship or from their recent-opponent group, then
 * deletes the direct chat between the two. The relationship on the UserItem picks the removal
 * path, and a false result from the friend removal stops before the chat deletion. Exceptions from
 * any step are caught and shown in an error dialog instead of reaching the caller.
 */
package com.obledex.app.feature.friends.usecases

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.feature.friends.domain.UserItem
import com.obledex.app.feature.groups.domain.usecases.RemoveFriendUseCase
import com.obledex.app.feature.groups.domain.usecases.RemoveFromGroupsUseCase
import java.util.concurrent.CancellationException

class RemoveFriendOrRecentUseCase(
    private val removeFromGroups: RemoveFromGroupsUseCase,
    private val removeFriend: RemoveFriendUseCase,
    private val chatManager: ChatManager,
    private val dialogManager: DialogManager,
) {

    suspend operator fun invoke(
        actorUser: User,
        userItem: UserItem,
    ) {
        runCatching {
            // Friends, outgoing and incoming requests all go through removeFriend; every other
            // relationship is treated as a recent opponent.
            when (userItem.relationship) {
                is Relationship.Friend,
                is Relationship.FriendRequest,
                is Relationship.InverseFriendRequest,
                    -> {
                    // A failed removal is reported by removeFriend itself and skips the chat
                    // deletion.
                    if (!removeFriend(actorUser.userId, userItem.userId)) return@runCatching
                }

                else -> {
                    // The key names the actor's own RecentOpponent group. The result is not
                    // checked, so the chat is deleted unless this throws.
                    removeFromGroups(
                        userId = userItem.userId,
                        groupKeys = setOf(Group.Key(GroupType.RecentOpponent, actorUser.userId)),
                    )
                }
            }
            // The direct chat id lists the actor's id first, then the other user's.
            chatManager.deleteChat(
                chatId = ChatId.Direct(
                    userIds = listOf(actorUser.userId, userItem.userId)
                )
            )
        }.onFailure {
            // Cancellation is not reported to the user
            if (it !is CancellationException) {
                dialogManager.showError(it)
            }
        }
    }
}
