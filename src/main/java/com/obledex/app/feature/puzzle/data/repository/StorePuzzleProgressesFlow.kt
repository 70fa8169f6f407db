/*
 * Adapts a Flow of PuzzleProgressesForActor into a Flow of StoreData.PuzzleProgressesData through
 * StorePuzzleProgressesCollector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.PuzzleProgressesForActor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StorePuzzleProgressesFlow(
    private val upstream: Flow<PuzzleProgressesForActor?>,
) : Flow<StoreData.PuzzleProgressesData?> {
    override suspend fun collect(collector: FlowCollector<StoreData.PuzzleProgressesData?>) {
        // This call returns only after upstream completes, and values are converted and delivered
        // in upstream order.
        upstream.collect(StorePuzzleProgressesCollector(collector))
    }
}
