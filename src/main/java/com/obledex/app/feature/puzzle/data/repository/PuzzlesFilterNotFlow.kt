/*
 * Wraps a store response flow so that its collectors see only the responses
 * PuzzlesFilterNotCollector lets through.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzlesFilterNotFlow(
    private val upstream: Flow<StoreReadResponse<StoreData>>,
) : Flow<StoreReadResponse<StoreData>> {

    override suspend fun collect(collector: FlowCollector<StoreReadResponse<StoreData>>) {
        // Filtering runs inside this upstream collection, so skipped responses never reach the
        // downstream collector.
        upstream.collect(PuzzlesFilterNotCollector(collector))
    }

}
