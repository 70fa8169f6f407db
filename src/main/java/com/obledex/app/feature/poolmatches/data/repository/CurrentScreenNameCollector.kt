package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.components.navigator.NavigatorState
import com.obledex.app.core.components.screen.ScreenName

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector wrapper that maps NavigatorState to its current screen name.
 */
class CurrentScreenNameCollector(
    private val downstream: FlowCollector<ScreenName?>,
) : FlowCollector<NavigatorState> {
    override suspend fun emit(value: NavigatorState) {
        // Null when no screen is current; every state is forwarded, even with an unchanged name.
        downstream.emit(value.currentScreen?.name)
    }
}
