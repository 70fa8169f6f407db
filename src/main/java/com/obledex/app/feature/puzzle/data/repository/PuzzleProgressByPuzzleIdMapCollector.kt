/*
 * Maps each store response to the puzzle progress it carries and emits exactly one value per
 * response.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzleProgressByPuzzleIdMapCollector(
    private val downstream: FlowCollector<PuzzleProgress?>,
) : FlowCollector<StoreReadResponse<out StoreData>> {
    override suspend fun emit(value: StoreReadResponse<out StoreData>) {
        val dataNullable = value.dataOrNull()
        // A response without data and data of another StoreData subtype both become null, so
        // downstream receives a null emission rather than a skipped one.
        val mapped =
            (
                dataNullable as? StoreData.PuzzleProgressData
            )?.progress
        downstream.emit(mapped)
    }
}
