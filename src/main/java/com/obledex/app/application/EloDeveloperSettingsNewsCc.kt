/*
 * Triggers the "news-cc" campaign with parameter 246, then shows the card stack. A failed trigger
 * skips navigation, and runCatching discards the exception.
 */
package com.obledex.app.application

import com.obledex.app.core.components.screen.ScreenName

internal class EloDeveloperSettingsNewsCc(
    private val settings: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        runCatching {
            settings.customCardManager.triggerCampaign(campaignId = "news-cc", parameters = 246)

            settings.application.navigator.navigate(screenName = ScreenName.CardStack)
        }
    }
}
