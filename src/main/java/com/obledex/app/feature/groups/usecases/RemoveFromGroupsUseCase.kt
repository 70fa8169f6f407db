/*
 * Removes one user from a chosen set of groups by calling the group manager once for each group
 * that has the user as a member. The outcome comes back as a Result, and errors other than
 * cancellation are also shown in a dialog.
 */
package com.obledex.app.feature.groups.usecases

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import java.util.concurrent.CancellationException

class RemoveFromGroupsUseCase(
    private val groupManager: GroupManager,
    private val dialogManager: DialogManager,
) {

    private val logger: Logger = EloLogger()

    suspend fun invoke(userId: String, groupKeys: Set<Group.Key>): Result<Unit> {
        // Keys that match no listed group are ignored, so an empty key set removes nothing and
        // still succeeds.
        val groups = groupManager.listGroups().filter { group -> group.key in groupKeys }
        logger.debug { "removeFromGroups: $userId ${groups.joinToString()}" }
        // A failure ends the loop early, and groups already handled stay changed.
        return runCatching {
            groups
                .filter { userId in it.memberUserIds }
                .forEach { group ->
                    groupManager.removeMemberFromGroup(group, userId)
                }
        }.onFailure {
            // Cancellation skips the dialog but is still returned inside the failed Result.
            if (it !is CancellationException) dialogManager.showError(it)
        }
    }
}
