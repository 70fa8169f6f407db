/*
 * Deletes the user account: clears credentials, disables push notifications, deletes the user,
 * then logs out; on failure the loaded state's loading action is reset.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.core.components.dialog.showError
import java.util.concurrent.CancellationException

private class AccountEditSignOut(private val bloc: AccountEditBloc) {

    suspend fun run() {
        // A failure while clearing the credentials does not stop the account deletion.
        runCatching {
            bloc.credentialsManager.clearCredentials()
        }
        runCatching {
            bloc.disablePushNotifications()

            bloc.dependencies.userManager.deleteActorUser()

            bloc.logout.invoke()
        }.onFailure { error ->
            val updateEvent = requireNotNull(
                bloc.mapUpdateStateEvent { state ->
                    UpdateStateOf { LoadedStateCopy().invoke(this) }.invoke(state)
                }
            ) { "no update state event defined" }
            // Sends the reset event; requireNotNull throws when mapUpdateStateEvent returns null.
            bloc.add(updateEvent)

            // Cancellation still resets the state but shows no error dialog.
            if (error !is CancellationException) {
                bloc.dependencies.dialogManager.showError(error)
            }
        }
    }
}
