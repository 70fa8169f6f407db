/*
 * Turns a flow of PuzzleProgressesData into a flow of progress lists by collecting upstream
 * through PuzzleProgressesMapCollector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PuzzleProgressesMapFlow(
    private val upstream: Flow<StoreData.PuzzleProgressesData>,
) : Flow<List<PuzzleProgress>> {
    override suspend fun collect(collector: FlowCollector<List<PuzzleProgress>>) {
        // Each call collects upstream again, and this class keeps nothing between calls.
        upstream.collect(PuzzleProgressesMapCollector(collector))
    }

}
