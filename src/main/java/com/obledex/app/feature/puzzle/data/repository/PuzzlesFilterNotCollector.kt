/*
 * Drops Loading and NoNewData store responses and forwards every other response, such as data or
 * error responses, unchanged.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzlesFilterNotCollector<T>(
    private val collector: FlowCollector<StoreReadResponse<StoreData>>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // T is erased, so this cast checks only for StoreReadResponse, and any other value throws
        // here.
        val storeResponse = value as StoreReadResponse<StoreData>
        // Loading and no-new-data responses are skipped
        if (storeResponse !is StoreReadResponse.Loading && storeResponse !is StoreReadResponse.NoNewData) {
            collector.emit(storeResponse)
        }
    }
}
