package com.obledex.app.core.components.navigator

import kotlinx.coroutines.flow.distinctUntilChangedBy

internal class NavigatorStateTracker(
    private val controller: DefaultNavigatorController,
    private val navigator: Navigator
) {
    // Forwards navigator states to the controller whenever the destination id changes.
    suspend fun track() {
        // Suspends while the navigator's state flow runs; only consecutive states with equal ids
        // are dropped.
        navigator.state.distinctUntilChangedBy(NavigatorStateIdSelector).collect(NavigatorStateCollector(controller, navigator))
    }
}
