/*
 * Wraps an upstream response flow so that each collect call collects the upstream once through a
 * fresh StreamPuzzleByIdFilterNotCollector, removing Loading and NoNewData responses.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class StreamPuzzleByIdFilterNotFlow(private val upstream: Flow<StoreReadResponse<StoreData>>) :
    Flow<StoreReadResponse<StoreData>> {
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<StoreData>>) {
        upstream.collect(StreamPuzzleByIdFilterNotCollector(collector))
    }
}
