/*
 * Wraps a response flow so that each collect runs the source through the actor-progress filter.
 * The wrapper holds only the source, and nothing runs until collection begins.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzleProgressesForActorFilterNotFlow(
    private val source: Flow<StoreReadResponse<out StoreData>>,
) : Flow<StoreReadResponse<out StoreData>> {
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<out StoreData>>) {
        source.collect(PuzzleProgressesForActorFilterNotCollector(collector))
    }
}
