/*
 * Triggers the "elo_plus" custom card campaign, then navigates to the card stack. If the trigger
 * throws, navigation is skipped and runCatching discards the exception.
 */
package com.obledex.app.application

import com.obledex.app.core.components.screen.ScreenName

internal class EloDeveloperSettingsEloPlus(
    private val settings: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        runCatching {
            settings.customCardManager.triggerCampaign(campaignId = "elo_plus")

            settings.application.navigator.navigate(screenName = ScreenName.CardStack)
        }
    }
}
