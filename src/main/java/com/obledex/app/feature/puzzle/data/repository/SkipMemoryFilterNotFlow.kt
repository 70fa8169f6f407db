/*
 * Keeps the element type StoreReadResponse of StoreData unchanged and only interposes a collector
 * between the wrapped flow and the caller.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

// Filtering of the store responses is done by SkipMemoryFilterNotCollector.
internal class SkipMemoryFilterNotFlow(
    private val flow: Flow<StoreReadResponse<StoreData>>,
) : Flow<StoreReadResponse<StoreData>> {
    /**
     * Each collect builds its own SkipMemoryFilterNotCollector, so separate collections never
     * share a collector instance.
     */
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<StoreData>>) =
        flow.collect(SkipMemoryFilterNotCollector(collector))
}
