/*
 * Filters the actor's progress responses by discarding Loading and NoNewData and forwarding every
 * other response type unchanged. Order is kept, and errors pass through to downstream.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzleProgressesForActorFilterNotCollector(
    private val downstream: FlowCollector<StoreReadResponse<out StoreData>>,
) : FlowCollector<StoreReadResponse<out StoreData>> {
    override suspend fun emit(value: StoreReadResponse<out StoreData>) {
        val resp = value
        if (resp is StoreReadResponse.Loading) return
        if (resp is StoreReadResponse.NoNewData) return
        downstream.emit(resp)
    }
}
