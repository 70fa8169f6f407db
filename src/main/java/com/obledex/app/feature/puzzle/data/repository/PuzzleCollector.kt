/*
 * Converts each RemotePuzzle into a Puzzle and forwards it to the wrapped collector, so PuzzleFlow
 * can expose remote puzzles as domain puzzles.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.RemotePuzzle
import com.obledex.app.feature.puzzle.data.entities.asPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import kotlinx.coroutines.flow.FlowCollector

class PuzzleCollector(
    private val unsafeFlow: FlowCollector<Puzzle>,
) : FlowCollector<RemotePuzzle> {

    override suspend fun emit(value: RemotePuzzle) {
        // A null conversion result is dropped without error, so downstream can see fewer items
        // than upstream.
        value.asPuzzle()?.let {
            unsafeFlow.emit(it)
        }
    }
}
