package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

/**
 * A [Flow] that maps each upstream [StoreReadResponse] to its [StoreData.PuzzlesData] payload.
 */
internal class PuzzlesMapNotNullFlow(
    private val upstream: Flow<StoreReadResponse<StoreData>>,
) : Flow<StoreData.PuzzlesData> {
    /**
     * Nothing is filtered here; every upstream response goes to the collector, so what requireData
     * does with a dataless response surfaces in this collect.
     */
    override suspend fun collect(collector: FlowCollector<StoreData.PuzzlesData>) {
        upstream.collect(PuzzlesMapNotNullCollector(collector))
    }
}
