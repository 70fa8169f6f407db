/*
 * Converts each emitted PuzzleGameStatusForActor into StoreData.PuzzleGameStatusesData and
 * forwards it to the downstream collector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.PuzzleGameStatusForActor

import kotlinx.coroutines.flow.FlowCollector

internal class StorePuzzleGameStatusesCollector(
    private val downstream: FlowCollector<StoreData.PuzzleGameStatusesData?>,
) : FlowCollector<PuzzleGameStatusForActor?> {
    override suspend fun emit(value: PuzzleGameStatusForActor?) {
        // Only status and timestamp are carried into the wrapper; a null input is forwarded as
        // null.
        downstream.emit(value?.let { StoreData.PuzzleGameStatusesData(it.status, it.timestamp) })
    }
}
