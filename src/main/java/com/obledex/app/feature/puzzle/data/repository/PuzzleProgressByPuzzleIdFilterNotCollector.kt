/*
 * Drops Loading and NoNewData responses and passes every other response type downstream unchanged,
 * in source order. Errors therefore reach the downstream collector rather than being filtered out.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzleProgressByPuzzleIdFilterNotCollector(
    private val downstream: FlowCollector<StoreReadResponse<out StoreData>>,
) : FlowCollector<StoreReadResponse<out StoreData>> {
    override suspend fun emit(value: StoreReadResponse<out StoreData>) {
        val resp = value
        if (resp is StoreReadResponse.Loading) return
        if (resp is StoreReadResponse.NoNewData) return
        downstream.emit(resp)
    }
}
