/*
 * Turns store read responses into PuzzleProgressesData through
 * PuzzleProgressesMapNotNullCollector. Upstream must already exclude responses without data, such
 * as the Loading and NoNewData responses that PuzzlesFilterNotFlow drops.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class PuzzleProgressesMapNotNullFlow(
    private val upstream: Flow<StoreReadResponse<StoreData>>,
) : Flow<StoreData.PuzzleProgressesData> {
    override suspend fun collect(collector: FlowCollector<StoreData.PuzzleProgressesData>) {
        upstream.collect(PuzzleProgressesMapNotNullCollector(collector))
    }
}
