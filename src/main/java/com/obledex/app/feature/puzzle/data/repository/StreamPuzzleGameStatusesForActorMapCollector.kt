/*
 * Takes bare StoreData values rather than store responses and forwards the statuses list each one
 * holds to the downstream collector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import kotlinx.coroutines.flow.FlowCollector

internal class StreamPuzzleGameStatusesForActorMapCollector(
    private val downstream: FlowCollector<List<PuzzleGameStatus>>
) : FlowCollector<StoreData> {
    override suspend fun emit(value: StoreData) {
        // The cast throws for any StoreData other than PuzzleGameStatusesData.
        val data = value as StoreData.PuzzleGameStatusesData
        downstream.emit(data.statuses)
    }
}
