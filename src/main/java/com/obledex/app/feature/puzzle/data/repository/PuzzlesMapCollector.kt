/*
 * Unwraps each upstream PuzzlesData value into its puzzle list and emits that list to the wrapped
 * collector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.Puzzle
import kotlinx.coroutines.flow.FlowCollector

internal class PuzzlesMapCollector<T>(
    private val collector: FlowCollector<List<Puzzle>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any other StoreData kind makes this cast throw.
        collector.emit((value as StoreData.PuzzlesData).puzzles)
    }
}
