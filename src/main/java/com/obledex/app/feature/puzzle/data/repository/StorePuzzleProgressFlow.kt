/*
 * Turns a Flow of PuzzleProgress into a Flow of StoreData.PuzzleProgressData without buffering,
 * with one wrapper per upstream value.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StorePuzzleProgressFlow(
    private val upstream: Flow<PuzzleProgress?>,
) : Flow<StoreData.PuzzleProgressData?> {
    override suspend fun collect(collector: FlowCollector<StoreData.PuzzleProgressData?>) {
        // Nothing here catches errors, so cancellation and upstream exceptions propagate straight
        // to the caller.
        upstream.collect(StorePuzzleProgressCollector(collector))
    }
}
