/*
 * Cancels a friendship or a pending request by removing one user from the other's Friend group,
 * then returns the relationship recomputed from a fresh group listing.
 */
package com.obledex.app.feature.groups.usecases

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
    suspend operator fun invoke(actorUserId: String, userId: String): Result<Relationship?> {
        val groups = groupManager.listGroups()
        val currentRelationship = Relationship.valueOf(actorUserId, userId, groups)
        // This is evaluated outside the try block, so if the actor has no Friend group the
        // exception escapes instead of becoming a failed Result.
        val actorGroup = requireNotNull(groups.firstOrNull { it.type == GroupType.Friend && it.groupId == actorUserId })
        val inverseGroup = groups.firstOrNull { it.type == GroupType.Friend && it.groupId == userId }

        try {
            // An incoming request is undone on the other user's group, and is skipped if that
            // group is missing; other relationships trigger no removal.
            when (currentRelationship) {
                is Relationship.Friend,
                is Relationship.FriendRequest
                -> groupManager.removeMemberFromGroup(actorGroup, userId)

                is Relationship.InverseFriendRequest
                -> if (inverseGroup != null) groupManager.removeMemberFromGroup(inverseGroup, actorUserId)

                else
                -> {}
            }
        } catch (throwable: Throwable) {
            // Cancellation skips the error dialog but is still returned as a failure.
            if (throwable !is CancellationException) dialogManager.showError(throwable)
            return Result.failure(throwable)
        }

        return Result.success(Relationship.valueOf(actorUserId, userId, groupManager.listGroups()))
    }
}
