package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.removeFriend
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import java.util.concurrent.CancellationException

class RemoveFriendUseCase(
    private val groupManager: GroupManager,
    private val dialogManager: DialogManager,
) {

    suspend operator fun invoke(
        actorUserId: String,
        userId: String,
    ): Boolean {
        // Failures end in an error dialog instead of reaching the caller, and a cancellation never
        // shows a dialog; false tells the caller that nothing was removed.
        try {
            groupManager.removeFriend(
                actorUserId = actorUserId,
                userId = userId,
            )
        } catch (throwable: Throwable) {
            if (throwable !is CancellationException) {
                dialogManager.showError(error = throwable)
            }
            return false
        }
        return true
    }
}
