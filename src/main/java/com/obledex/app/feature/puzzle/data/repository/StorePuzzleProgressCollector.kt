/*
 * Wraps each PuzzleProgress emitted into it as StoreData.PuzzleProgressData before handing it to
 * the downstream collector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress

import kotlinx.coroutines.flow.FlowCollector

internal class StorePuzzleProgressCollector(
    private val downstream: FlowCollector<StoreData.PuzzleProgressData?>,
) : FlowCollector<PuzzleProgress?> {
    override suspend fun emit(value: PuzzleProgress?) {
        // Emission suspends until downstream has handled the value, so backpressure reaches the
        // upstream.
        downstream.emit(value?.let { StoreData.PuzzleProgressData(it) })
    }
}
