/*
 * Removes a friend for the acting user, and reports a failure in an error dialog instead of
 * passing it to the caller.
 */
package com.obledex.app.feature.groups.usecases

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.removeFriend
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import java.util.concurrent.CancellationException

class RemoveFriendUseCase(
    private val groupManager: GroupManager,
    private val dialogManager: DialogManager,
) {

    suspend fun invoke(actorUserId: String, userId: String) {
        runCatching {
            groupManager.removeFriend(actorUserId, userId)
        }.onFailure { e ->
            if (e !is CancellationException) {
                // Errors other than cancellation go to the dialog, so a cancelled call shows
                // nothing.
                dialogManager.showError(e)
            }
        }
    }
}
