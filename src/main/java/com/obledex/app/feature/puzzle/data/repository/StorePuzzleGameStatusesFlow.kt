/*
 * Exposes a Flow of PuzzleGameStatusForActor as a Flow of StoreData.PuzzleGameStatusesData,
 * mapping each value through StorePuzzleGameStatusesCollector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.PuzzleGameStatusForActor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StorePuzzleGameStatusesFlow(
    private val upstream: Flow<PuzzleGameStatusForActor?>,
) : Flow<StoreData.PuzzleGameStatusesData?> {
    override suspend fun collect(collector: FlowCollector<StoreData.PuzzleGameStatusesData?>) {
        // The upstream is collected anew on every collect call, so a cold upstream starts over
        // each time.
        upstream.collect(StorePuzzleGameStatusesCollector(collector))
    }
}
