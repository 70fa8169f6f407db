/*
 * Maps each PuzzleProgressesForActor into StoreData.PuzzleProgressesData and passes it to the
 * downstream collector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.PuzzleProgressesForActor

import kotlinx.coroutines.flow.FlowCollector

internal class StorePuzzleProgressesCollector(
    private val downstream: FlowCollector<StoreData.PuzzleProgressesData?>,
) : FlowCollector<PuzzleProgressesForActor?> {
    override suspend fun emit(value: PuzzleProgressesForActor?) {
        // Only progresses and timestamp go into the wrapper, and a null input stays null.
        downstream.emit(value?.let { StoreData.PuzzleProgressesData(it.progresses, it.timestamp) })
    }
}
