/*
 * Unwraps each upstream PuzzleProgressesData value into its list of puzzle progresses and passes
 * that list to the wrapped collector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import kotlinx.coroutines.flow.FlowCollector

internal class PuzzleProgressesMapCollector<T>(
    private val collector: FlowCollector<List<PuzzleProgress>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any upstream value of another type makes this cast throw.
        collector.emit((value as StoreData.PuzzleProgressesData).progresses)
    }
}
