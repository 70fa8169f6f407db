/*
 * Wraps a response flow so that each collect runs the source through the Loading and NoNewData
 * filter. The wrapper holds only the source and starts it anew for each collection.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzleProgressByPuzzleIdFilterNotFlow(
    private val source: Flow<StoreReadResponse<out StoreData>>,
) : Flow<StoreReadResponse<out StoreData>> {
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<out StoreData>>) {
        source.collect(PuzzleProgressByPuzzleIdFilterNotCollector(collector))
    }
}
