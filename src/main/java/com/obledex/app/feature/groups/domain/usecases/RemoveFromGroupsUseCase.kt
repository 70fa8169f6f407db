/*
 * Removes a user from those of the requested groups they belong to. The groups listed by
 * GroupManager are narrowed to the requested keys and then to groups whose members include the
 * user, and the user is removed from each in turn. A failure shows an error dialog unless it is a
 * cancellation, and is returned as a failed Result.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.logging.EloLogger
import java.util.concurrent.CancellationException

/**
 * Exclude a member from selected groups.
 */
class RemoveFromGroupsUseCase(
    private val groupManager: GroupManager,
    private val dialogManager: DialogManager,
) {

    private val logger = EloLogger()

    suspend operator fun invoke(
        userId: String,
        groupKeys: Set<Group.Key>,
    ): Result<Unit> {
        val knownGroups = groupManager.listGroups()
        val targetGroups = knownGroups.filter { it.key in groupKeys }
        logger.debug {
            "removeFromGroups: $userId ${targetGroups.joinToString()}"
        }
        return try {
            // The first failing removal stops the loop, and removals already done stay in place.
            targetGroups
                .filter { userId in it.memberUserIds }
                .forEach {
                    groupManager.removeMemberFromGroup(
                        group = it,
                        memberUserId = userId,
                    )
                }
            Result.success(Unit)
        } catch (throwable: Throwable) {
            if (throwable !is CancellationException) {
                dialogManager.showError(throwable)
            }
            Result.failure(throwable)
        }
    }
}
