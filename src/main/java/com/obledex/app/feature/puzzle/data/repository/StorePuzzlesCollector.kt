/*
 * Forwards PuzzlesForActor values downstream as StoreData.PuzzlesData, keeping only the puzzles
 * list and timestamp.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.PuzzlesForActor

import kotlinx.coroutines.flow.FlowCollector

internal class StorePuzzlesCollector(
    private val downstream: FlowCollector<StoreData.PuzzlesData?>,
) : FlowCollector<PuzzlesForActor?> {
    override suspend fun emit(value: PuzzlesForActor?) {
        // A null upstream value becomes a null emission, so downstream still sees that there is no
        // data.
        downstream.emit(
            value?.let { StoreData.PuzzlesData(it.puzzles, it.timestamp) },
        )
    }
}
