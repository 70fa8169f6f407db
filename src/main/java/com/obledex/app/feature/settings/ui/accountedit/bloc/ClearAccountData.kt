/*
 * Clears stored credentials, then disables push notifications, deletes the actor user and logs
 * out. A failure in that second group skips the steps after it, sends a state update that drops
 * pendingMailAddress from a Loaded state, and shows an error dialog.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

import com.obledex.app.core.components.dialog.showError
import java.util.concurrent.CancellationException

private suspend fun AccountEditBloc.clearAccountData() {
    // A failure while clearing credentials is ignored; the rest still runs.
    runCatching {
        credentialsManager.clearCredentials()
    }
    runCatching {
        disablePushNotifications()
        dependencies.userManager.deleteActorUser()
        logout()
    }.onFailure { error ->
        add(
            requireNotNull(
                mapUpdateStateEvent { state ->
                    (state as? AccountEditState.Loaded)?.copy(pendingMailAddress = null)
                },
            ) { "no update state event defined" },
        )
        // A cancellation still clears pendingMailAddress but shows no dialog.
        if (error !is CancellationException) {
            dependencies.dialogManager.showError(error)
        }
    }
}
