/*
 * Converts each RemotePuzzleGameStatus into a PuzzleGameStatus for the wrapped collector, which
 * PuzzleGameStatusFlow uses to turn a remote status stream into a domain one.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleGameStatus
import com.obledex.app.feature.puzzle.data.entities.asPuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import kotlinx.coroutines.flow.FlowCollector

class PuzzleGameStatusCollector(
    private val unsafeFlow: FlowCollector<PuzzleGameStatus>,
) : FlowCollector<RemotePuzzleGameStatus> {

    override suspend fun emit(value: RemotePuzzleGameStatus) {
        // When asPuzzleGameStatus returns null, nothing is emitted and collection simply moves on
        // to the next upstream value.
        value.asPuzzleGameStatus()?.let {
            unsafeFlow.emit(it)
        }
    }
}
