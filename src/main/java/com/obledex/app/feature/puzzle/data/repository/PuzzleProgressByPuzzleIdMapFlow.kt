/*
 * Turns a response flow into a flow of nullable progress values by collecting the source through
 * the mapping collector. Each collect starts a fresh collection of the source.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzleProgressByPuzzleIdMapFlow(
    private val source: Flow<StoreReadResponse<out StoreData>>,
) : Flow<PuzzleProgress?> {
    override suspend fun collect(collector: FlowCollector<PuzzleProgress?>) {
        source.collect(PuzzleProgressByPuzzleIdMapCollector(collector))
    }
}
