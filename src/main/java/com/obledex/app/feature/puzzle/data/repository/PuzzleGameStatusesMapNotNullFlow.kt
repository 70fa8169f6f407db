/*
 * Wraps a response flow so that collecting it runs the source through the game-statuses unwrapping
 * collector. Nothing runs until collect is called, and each collect starts the source anew.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzleGameStatusesMapNotNullFlow(
    private val source: Flow<StoreReadResponse<out StoreData>>,
) : Flow<StoreData.PuzzleGameStatusesData> {
    override suspend fun collect(collector: FlowCollector<StoreData.PuzzleGameStatusesData>) {
        source.collect(PuzzleGameStatusesMapNotNullCollector(collector))
    }
}
