/*
 * Adapts a store response flow into a Puzzle flow by collecting the upstream through a new
 * StreamPuzzleByIdMapCollector on each collect call.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.Puzzle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class StreamPuzzleByIdMapFlow(private val upstream: Flow<StoreReadResponse<StoreData>>) : Flow<Puzzle?> {
    override suspend fun collect(collector: FlowCollector<Puzzle?>) {
        upstream.collect(StreamPuzzleByIdMapCollector(collector))
    }
}
