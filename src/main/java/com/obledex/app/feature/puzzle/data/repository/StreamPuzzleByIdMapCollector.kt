/*
 * Unwraps each store response into its possibly null Puzzle for the downstream collector, so it
 * needs input already stripped of responses that have no data.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.Puzzle
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class StreamPuzzleByIdMapCollector(private val downstream: FlowCollector<Puzzle?>) :
    FlowCollector<StoreReadResponse<StoreData>> {

    override suspend fun emit(value: StoreReadResponse<StoreData>) {
        // requireData throws on responses without data, and the cast throws on any StoreData other
        // than PuzzleData.
        val data = value.requireData() as StoreData.PuzzleData
        downstream.emit(data.puzzle)
    }
}
