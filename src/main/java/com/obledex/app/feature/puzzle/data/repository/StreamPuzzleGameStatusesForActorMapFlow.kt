/*
 * Turns a StoreData flow into a flow of status lists by collecting the upstream through a new
 * StreamPuzzleGameStatusesForActorMapCollector on each collect call.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StreamPuzzleGameStatusesForActorMapFlow(
    private val upstream: Flow<StoreData>
) : Flow<List<PuzzleGameStatus>> {
    override suspend fun collect(collector: FlowCollector<List<PuzzleGameStatus>>) {
        upstream.collect(StreamPuzzleGameStatusesForActorMapCollector(collector))
    }
}
