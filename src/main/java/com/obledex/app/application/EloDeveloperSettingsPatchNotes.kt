/*
 * Triggers the "patchnotes" campaign with no parameters, then opens the card stack.
 */
package com.obledex.app.application

import com.obledex.app.core.components.screen.ScreenName

internal class EloDeveloperSettingsPatchNotes(
    private val settings: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        // The trigger must finish before navigation starts; runCatching swallows a throw from
        // either call, so the caller sees no error.
        runCatching {
            settings.customCardManager.triggerCampaign(campaignId = "patchnotes", parameters = null)

            settings.application.navigator.navigate(screenName = ScreenName.CardStack)
        }
    }
}
