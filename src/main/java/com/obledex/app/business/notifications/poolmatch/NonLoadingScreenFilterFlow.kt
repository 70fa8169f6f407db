/*
 * Flow that re-emits a navigator state flow, dropping states whose current screen is missing or
 * Loading.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.components.navigator.AbstractNavigatorState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NonLoadingScreenFilterFlow(
    private val source: Flow<AbstractNavigatorState>,
) : Flow<AbstractNavigatorState> {
    override suspend fun collect(collector: FlowCollector<AbstractNavigatorState>) {
        // Each collect wraps the given collector and starts a new collection of source.
        source.collect(NonLoadingScreenCollector(collector))
    }
}
