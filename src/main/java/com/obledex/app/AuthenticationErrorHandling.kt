/*
 * Maps an AuthenticationException's code to a reaction the user sees: a dialog with one OK button
 * for login failure, a deprecated client, maintenance and unknown codes, or navigation to the
 * suspended-actor screen. Each dialog is built and shown from a coroutine on applicationScope, so
 * handleError returns without waiting for it. The OK listener dismisses the dialog and then runs a
 * callback for that code, which logs out, finishes the activity and opens the store, or moves the
 * task to the back.
 */
package com.obledex.app

import android.content.Context
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.alertDialog
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.core.session.api.UserIsSuspendedException
import com.obledex.app.feature.legacy.R
import kotlinx.coroutines.launch

class AuthenticationErrorHandling(
    private val context: Context,
    private val dialogManager: DialogManager,
    private val eloScreens: EloScreens,
    private val applicationScope: ApplicationScope,
    private val actorManager: ActorManager,
    private val eloActivity: EloActivity,
    private val awaitScreen: AwaitScreenUseCase,
    private val navigator: EloNavigation,
) {
    private val logger = EloLogger()

    fun handleError(error: AuthenticationException) {
        logger.info("handleError", error)

        // Matching is on the string code, not the exception type, so any code not listed here
        // falls through to the generic dialog.
        when (error.code) {
            "AuthenticationError" -> {
                showDialog(
                    context.getString(R.string.authentication_error_handling_login_failed_headline),
                    context.getString(R.string.authentication_error_handling_login_failed_subline),
                ) {
                    // Logout runs in a new coroutine on applicationScope rather than directly
                    // inside the button listener.
                    applicationScope.launch { actorManager.logout() }
                }
            }

            "DeprecatedClient" -> {
                showDialog(
                    context.getString(R.string.authentication_error_handling_deprecated_headline),
                    context.getString(R.string.authentication_error_handling_deprecated_subline),
                ) {
                    // The activity, if present, is finished before the store is opened; if
                    // eloActivity holds no activity, only the store navigation happens.
                    eloActivity.activity?.finish()
                    eloScreens.gotoPlayStore()
                }
            }

            "MaintenanceMode" -> {
                showDialog(
                    context.getString(R.string.authentication_error_handling_maintenance_headline),
                    context.getString(R.string.authentication_error_handling_maintenance_subline),
                ) {
                    eloActivity.activity?.moveTaskToBack(true)
                }
            }

            "UserIsSuspended" -> {
                // No dialog is shown here. Once awaitScreen returns with an accept-all predicate,
                // the subclass passes its details to the suspended screen, and any other exception
                // only navigates by screen name.
                applicationScope.launch {
                    awaitScreen(false) { true }
                    if (error is UserIsSuspendedException) {
                        eloScreens.gotoActorSuspended(error)
                    } else {
                        navigator.navigate(ScreenName.ActorSuspended)
                    }
                }
            }

            else -> handleUnknownError()
        }
    }

    /**
     * The callback is empty, so tapping OK only dismisses the dialog.
     */
    fun handleUnknownError() {
        showDialog(
            context.getString(R.string.authentication_error_handling_login_failed_headline),
            context.getString(R.string.authentication_error_unknown),
        ) { }
    }

    /**
     * awaitScreen gets a predicate that rejects the ActorSuspended and Bugreport screens, and the
     * dialog is shown only after awaitScreen returns. The callback runs after dismiss, on each OK
     * tap.
     */
    private fun showDialog(title: CharSequence, message: CharSequence, callback: () -> Unit) {
        applicationScope.launch {
            awaitScreen(false) {
                it.name != ScreenName.ActorSuspended && it.name != ScreenName.Bugreport
            }
            val dialog = alertDialog {
                this.title = title
                this.message = message
                positiveButton = (
                    button {
                        label = context.getString(com.obledex.app.ui.foundation.R.string.button_label_ok)
                        listener = {
                            it.dismiss()
                            callback()
                        }
                    }
                )
            }
            dialogManager.show(dialog)
        }
    }
}
