/*
 * A state-reducer view model for the main screen that starts from a default MainViewState and
 * accepts actions of any type.
 */
package com.obledex.app.ui.main

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel

class MainViewModel(
    val navigator: EloNavigation
) : AbstractStateReducerFlowViewModel<MainViewState, Any>(MainViewState()) {

    private val logger: Logger = EloLogger()

    /**
     * Gets the current state with each action; here the result is null for every input.
     */
    override fun reduce(
        currentState: MainViewState,
        action: Any
    ): MainViewState? {
        return null
    }
}
