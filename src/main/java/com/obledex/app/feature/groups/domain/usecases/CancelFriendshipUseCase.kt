/*
 * Cancels a friendship or pending request between two users by removing one of them from a
 * Friend-type group, then reports the resulting relationship. It reads the groups once to classify
 * the pair and find each user's Friend group, and the classification picks which group to edit.
 * After a successful edit it reads the groups again to recompute the relationship.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import java.util.concurrent.CancellationException

class CancelFriendshipUseCase(
    private val groupManager: GroupManager,
    private val dialogManager: DialogManager,
) {
    suspend operator fun invoke(
        actorUserId: String,
        userId: String,
    ): Result<Relationship?> {
        val groups = groupManager.listGroups()
        val relationship = Relationship.valueOf(
            actorUserId = actorUserId,
            userId = userId,
            groups = groups,
        )
        // Throws outside any Result when the actor has no Friend group whose id equals their user
        // id.
        val actorGroup = requireNotNull(
            groups.firstOrNull { group ->
                group.type == GroupType.Friend && group.groupId == actorUserId
            }
        )
        val targetGroup = groups.firstOrNull { group ->
            group.type == GroupType.Friend && group.groupId == userId
        }
        // Cancellation errors skip the dialog but are still returned as a failure.
        suspend fun showFriendGroupServerError(error: Throwable): Result<Nothing> {
            if (error !is CancellationException) {
                dialogManager.showError(error)
            }
            return Result.failure(error)
        }
        return when (relationship) {
            is Relationship.Friend,
            is Relationship.FriendRequest,
            -> run {
                 // In both these cases the other user leaves the actor's own Friend group.
                 runCatching {
                    groupManager.removeMemberFromGroup(
                        group = actorGroup,
                        memberUserId = userId,
                    )
                }.onFailure { showFriendGroupServerError(it) }
            }
            is Relationship.InverseFriendRequest -> runCatching {
                // If the other user has no Friend group, nothing is removed and the call still
                // succeeds.
                if (targetGroup != null) {
                    groupManager.removeMemberFromGroup(
                        group = targetGroup,
                        memberUserId = actorUserId,
                    )
                }
            }.onFailure { showFriendGroupServerError(it) }
            else -> Result.success(Unit)
        }.map {
            // Runs only on success, including the branch that changes nothing, so the returned
            // relationship reflects any edit.
            Relationship.valueOf(
                actorUserId = actorUserId,
                userId = userId,
                groups = groupManager.listGroups(),
            )
        }
    }
}
