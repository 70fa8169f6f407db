/*
 * Creating this view model navigates to the starting tab set in onboarding. Its state and event
 * types carry no data.
 */
package com.obledex.app.ui.desktop

import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel

class DesktopViewModel(
    navigator: EloNavigation,
    configManager: ConfigManager,
) : AbstractStateReducerFlowViewModel<DesktopViewModel.State, DesktopViewModel.Event>(State()) {

    /**
     * Returning null for every event means no event ever changes the state.
     */
    override fun reduce(
        state: State,
        event: Event
    ): State? = null

    init {
        val selectedTabIndex = configManager.appConfiguration.onboarding?.startingTabIndex

        // A missing onboarding setting gives null and falls back to Games, as do 0 and any index
        // other than 1 to 4; for example, 3 opens Friends.
        val selectedTabScreenName = when (selectedTabIndex) {
            1 -> ScreenName.Groups
            2 -> ScreenName.Tournaments
            3 -> ScreenName.Friends
            4 -> ScreenName.Shop
            else -> ScreenName.Games
        }

        navigator.navigate(selectedTabScreenName)
    }

    class State

    class Event
}
