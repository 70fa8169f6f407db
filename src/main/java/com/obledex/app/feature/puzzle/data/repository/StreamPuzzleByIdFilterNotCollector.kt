/*
 * Drops Loading and NoNewData responses and passes every other store response, unchanged, to the
 * wrapped downstream collector, so callers only see data or error results.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class StreamPuzzleByIdFilterNotCollector(
    private val downstream: FlowCollector<StoreReadResponse<StoreData>>
) : FlowCollector<StoreReadResponse<StoreData>> {

    override suspend fun emit(value: StoreReadResponse<StoreData>) {
        // Empty branch: Loading and NoNewData carry no puzzle, so they are swallowed instead of
        // being forwarded.
        when (value) {
            is StoreReadResponse.Loading,
            is StoreReadResponse.NoNewData -> {
            }

            else -> downstream.emit(value)
        }
    }
}
