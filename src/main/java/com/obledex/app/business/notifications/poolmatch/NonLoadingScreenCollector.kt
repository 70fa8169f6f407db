/*
 * Collector wrapper that forwards navigator states downstream only when a screen other than
 * Loading is current.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.components.navigator.AbstractNavigatorState
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.FlowCollector

internal class NonLoadingScreenCollector(
    private val collector: FlowCollector<AbstractNavigatorState>,
) : FlowCollector<AbstractNavigatorState> {
    override suspend fun emit(value: AbstractNavigatorState) {
        val screen = value.currentScreen
        // States with no current screen are dropped as well as Loading screens, so downstream
        // never sees a null screen.
        if (screen != null && screen.name != ScreenName.Loading) {
            // The downstream collector is called in the caller's coroutine, and any suspension or
            // exception there passes straight back to the source.
            collector.emit(value)
        }
    }
}
