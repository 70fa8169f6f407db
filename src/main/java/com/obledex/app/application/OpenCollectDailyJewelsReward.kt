/*
 * Opens the CollectDailyJewelsReward screen in the popup navigation host through the owner's
 * navigator, passing true as its argument.
 */
package com.obledex.app.application

import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.screen.ScreenName

internal class OpenCollectDailyJewelsReward(
    private val owner: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        owner.navigator.navigate(
            screenName = ScreenName.CollectDailyJewelsReward,
            args = true,
            host = NavigationHost.Popup,
        )
    }
}
