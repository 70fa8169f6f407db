/*
 * Presents a Flow of Puzzle values as a Flow of StoreData.PuzzleData, converting each value as it
 * is collected.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.Puzzle

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StorePuzzleFlow(
    private val upstream: Flow<Puzzle?>,
) : Flow<StoreData.PuzzleData?> {
    override suspend fun collect(collector: FlowCollector<StoreData.PuzzleData?>) {
        // Each collect call wraps the given collector in a new adapter, so no state is shared
        // between collections.
        upstream.collect(StorePuzzleCollector(collector))
    }
}
