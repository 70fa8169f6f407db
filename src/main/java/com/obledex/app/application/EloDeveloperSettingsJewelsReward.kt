package com.obledex.app.application

import com.obledex.app.core.components.navigator.JewelsRewardArgs
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.screen.ScreenName

internal class EloDeveloperSettingsJewelsReward(
    private val settings: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        // Opens the reward popup with fixed values: 500 jewels, 0 current jewels. Nothing catches
        // exceptions here.
        settings.navigator.navigate(
            screenName = ScreenName.JewelsReward,
            args = JewelsRewardArgs(
                jewels = 500,
                currentJewels = 0,
            ),
            host = NavigationHost.Popup,
        )
    }
}
