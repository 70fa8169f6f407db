/*
 * Blocks a user by adding them as a Member of the blacklist group owned by the actor given at
 * construction. The optional size limit from the app configuration is checked first. Limit and add
 * failures are shown in an error dialog and returned as Result.failure.
 */
package com.obledex.app.feature.groups.usecases

import android.content.Context
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.addMemberToGroup
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.feature.groups.R
import java.util.concurrent.CancellationException

/**
 * Finds the actor's blacklist group and adds the requested user to it.
 * This use case fail is just intercepted and showed to the user, so this is not a resilient use case.
 */
class BlockUserUseCase(
    private val actorUserId: String,
    private val groupManager: GroupManager,
    private val configManager: ConfigManager,
    private val dialogManager: DialogManager,
    private val context: Context,
) {

    suspend operator fun invoke(userId: String): Result<Unit> {
        // If the actor owns no Blacklist group, the call fails with IllegalStateException and no
        // dialog is shown.
        val blacklistGroup = groupManager
            .listGroups(GroupType.Blacklist)
            .firstOrNull { it.groupId == actorUserId }
            ?: return Result.failure(IllegalStateException("no blacklist group"))

        val groupBlacklist = configManager.appConfiguration().limits?.groupBlacklist

        // A null limit disables the check. With groupBlacklist = 100, a group already holding 100
        // members is refused.
        val throwable = if (groupBlacklist != null && blacklistGroup.members.size >= groupBlacklist) {
            val throwable = Throwable()
            dialogManager.showError(
                throwable,
                title = context.getString(R.string.block_user_use_case_limit_reached_title),
                message = context.getString(
                    R.string.block_user_use_case_limit_reached_message,
                    groupBlacklist
                )
            )
            // The bare Throwable has no message; the explanation appears only in the dialog.
            return Result.failure(throwable)
        } else {
            try {
                groupManager.addMemberToGroup(
                    blacklistGroup,
                    userId,
                    MemberRole.Member,
                )
                null
            } catch (throwable: Throwable) {
                // Cancellation is not shown to the user but is still returned as the failure.
                if (throwable !is CancellationException) {
                    dialogManager.showError(throwable)
                }
                throwable
            }
        }

        return if (throwable == null) Result.success(Unit) else Result.failure(throwable)
    }
}
