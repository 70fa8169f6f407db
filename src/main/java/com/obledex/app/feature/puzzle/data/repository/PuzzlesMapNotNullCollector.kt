package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

/**
 * A [FlowCollector] that requires the data of each [StoreReadResponse], casts it to
 * [StoreData.PuzzlesData] and forwards it downstream.
 */
internal class PuzzlesMapNotNullCollector(
    private val downstream: FlowCollector<StoreData.PuzzlesData>,
) : FlowCollector<StoreReadResponse<StoreData>> {
    override suspend fun emit(value: StoreReadResponse<StoreData>) {
        // The cast throws ClassCastException for any other StoreData subtype, so the upstream must
        // only ever yield PuzzlesData.
        val data = value.requireData() as StoreData.PuzzlesData
        downstream.emit(data)
    }
}
