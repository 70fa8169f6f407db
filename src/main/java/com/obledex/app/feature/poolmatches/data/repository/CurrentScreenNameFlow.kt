/*
 * Exposes the current screen name of each NavigatorState from the source flow, and maps a null
 * current screen to null.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.components.navigator.NavigatorState
import com.obledex.app.core.components.screen.ScreenName

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow<ScreenName?> that maps NavigatorState → current screen name.
 */
class CurrentScreenNameFlow(
    private val source: Flow<NavigatorState>,
) : Flow<ScreenName?> {
    override suspend fun collect(collector: FlowCollector<ScreenName?>) {
        // Each collect call starts its own collection of source.
        source.collect(CurrentScreenNameCollector(collector))
    }
}
