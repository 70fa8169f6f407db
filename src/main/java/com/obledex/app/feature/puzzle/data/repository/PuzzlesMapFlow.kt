/*
 * Turns a flow of PuzzlesData into a flow of puzzle lists by collecting upstream through
 * PuzzlesMapCollector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.Puzzle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PuzzlesMapFlow(
    private val upstream: Flow<StoreData.PuzzlesData>,
) : Flow<List<Puzzle>> {
    override suspend fun collect(collector: FlowCollector<List<Puzzle>>) {
        // Each collect call starts a new upstream collection.
        upstream.collect(PuzzlesMapCollector(collector))
    }

}
