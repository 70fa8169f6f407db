/*
 * Works like the puzzle-by-id filter for the game-status stream: Loading and NoNewData responses
 * are dropped, and every other response reaches the downstream collector unchanged.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class StreamPuzzleGameStatusesForActorFilterNotCollector(
    private val downstream: FlowCollector<StoreReadResponse<StoreData>>
) : FlowCollector<StoreReadResponse<StoreData>> {

    override suspend fun emit(value: StoreReadResponse<StoreData>) {
        // Only these two kinds are dropped, so error responses still go downstream.
        when (value) {
            is StoreReadResponse.Loading,
            is StoreReadResponse.NoNewData -> {
            }

            else -> downstream.emit(value)
        }
    }
}
