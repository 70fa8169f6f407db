/*
 * Resets the custom card campaigns, then shows an alert dialog telling the user to restart the
 * app.
 */
package com.obledex.app.application

import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.alertDialog
import org.koin.core.component.get

internal class EloDeveloperSettingsResetCampaigns(
    private val settings: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        runCatching {
            settings.customCardManager.resetCampaigns()

            // The dialog is built and shown only after resetCampaigns returns. If it throws,
            // runCatching discards the exception and no dialog appears.
            alertDialog {
                title = "Campaigns Resetted"
                message = "For the changes to take effect an app restart is required."
                positiveButton = button {
                    label = "OK"
                    // OK only dismisses the dialog; nothing here restarts the app.
                    listener = { it.dismiss() }
                }
            }
                .also { settings.get<DialogManager>().show(it) }
        }
    }
}
