/*
 * Reacts to a bottom-sheet emission by logging, clearing the current screen state and navigating
 * back on the given host. It never inspects the emitted value, so whatever filtering happens
 * upstream decides when this runs.
 */
package com.obledex.app.ui.main

import androidx.compose.material.BottomSheetValue
import androidx.compose.runtime.MutableState

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.logging.Logger

import kotlinx.coroutines.flow.FlowCollector

internal class OverlayCollapseHandler(
    private val logger: Logger,
    private val currentScreen: MutableState<CurrentScreen?>,
    private val navigator: EloNavigation,
    private val host: NavigationHost
) : FlowCollector<BottomSheetValue> {

    override suspend fun emit(value: BottomSheetValue) {
        logger.debug { "onCollapsed" }
        // Cleared before goBack, so the state already reads null by the time navigation runs.
        currentScreen.value = null
        navigator.goBack(host)
    }
}
