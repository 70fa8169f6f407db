/*
 * Has no real state or events; its only work happens at construction, where it navigates to a
 * starting tab chosen from the onboarding configuration.
 */
package com.obledex.app.screens.desktop

import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel

class DesktopViewModel(navigator: EloNavigation, configManager: ConfigManager) :
        AbstractStateReducerFlowViewModel<DesktopViewModel.State, DesktopViewModel.Event>(State()) {

    class State

    class Event

    init {
        navigator.navigate(
                when (configManager.appConfiguration.onboarding?.startingTabIndex) {
                    1 -> ScreenName.Groups
                    2 -> ScreenName.Tournaments
                    3 -> ScreenName.Friends
                    4 -> ScreenName.Shop
                    else -> ScreenName.Games
                }
        )
    }

    /**
     * Returns null for every event, whatever the state.
     */
    override fun reduce(state: DesktopViewModel.State, event: DesktopViewModel.Event): DesktopViewModel.State? {
        return null
    }
}
