/*
 * Opens the tournaments screen and then the jewels reward progress screen as a popup.
 */
package com.obledex.app.application

import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.screen.ScreenName

internal class EloDeveloperSettingsTournaments(
    private val settings: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        // The calls run in order, tournaments first and the popup second. Neither is wrapped, so
        // an exception reaches the caller.
        settings.navigator.navigate(
            screenName = ScreenName.Tournaments,
        )
        settings.navigator.navigate(
            screenName = ScreenName.JewelsRewardProgress,
            host = NavigationHost.Popup,
        )
    }
}
