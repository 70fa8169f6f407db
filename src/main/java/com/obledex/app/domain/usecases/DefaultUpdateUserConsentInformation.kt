/*
 * Refreshes the user's ad consent through Google's User Messaging Platform and publishes whether
 * ads may be requested to the consent repository. It first publishes the currently stored answer,
 * then asks for an info update. On success it shows the consent form if one is needed and
 * publishes again once the form finishes. If the request or the form fails, it shows an error
 * dialog with only an OK button. Passing force clears the stored consent first.
 */
package com.obledex.app.domain.usecases

import com.obledex.app.R
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.alertDialog
import com.obledex.app.core.domain.models.UserConsentInformation
import com.obledex.app.core.domain.repositories.UserConsentInformationRepository
import com.obledex.app.core.domain.usecases.UpdateUserConsentInformation
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class DefaultUpdateUserConsentInformation(
    private val eloActivity: EloActivity,
    private val userConsentInformationRepository: UserConsentInformationRepository,
    private val dialogManager: DialogManager
) : UpdateUserConsentInformation {

    private val logger: Logger = EloLogger()

    override operator fun invoke(force: Boolean) {
        // Without an activity nothing is published, so the repository keeps its previous value.
        val activity = eloActivity.activity ?: return logger.warn("no activity found")
        val consentRequestParameters = ConsentRequestParameters.Builder().build()
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)

        // The reset comes before the first read below, so a forced run publishes the cleared state
        // at once.
        if (force) consentInformation.reset()

        userConsentInformationRepository.updateValue(
            UserConsentInformation.Available(canRequestAds = consentInformation.canRequestAds())
        )
        consentInformation.requestConsentInfoUpdate(
            activity,
            consentRequestParameters,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    if (formError != null) {
                        logger.warn {
                            "unable to show consent form - ${formError.errorCode}: ${formError.message}"
                        }
                        showErrorDialog()
                    }
                    // This also runs after a form error, so the value still reflects whatever
                    // consent the platform holds.
                    userConsentInformationRepository.updateValue(
                        UserConsentInformation.Available(canRequestAds = consentInformation.canRequestAds())
                    )
                }
            },
            { requestError ->
                logger.warn {
                    "unable to update consent info: ${requestError.errorCode}: ${requestError.message}"
                }
                // A failed request leaves the value published above in place.
                showErrorDialog()
            }
        )
    }

    /**
     * The texts come from the dialog manager's context, and the OK button sets no action here.
     */
    private fun showErrorDialog() {
        dialogManager.show(
            alertDialog {
                title = dialogManager.context.getString(
                    R.string.update_user_consent_information_failed_title
                )
                message = dialogManager.context.getString(
                    R.string.update_user_consent_information_failed_message
                )
                positiveButton = button {
                    label = dialogManager.context.getString(
                        com.obledex.app.ui.foundation.R.string.button_label_ok
                    )
                }
            }
        )
    }
}
