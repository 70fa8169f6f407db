/*
 * Converts each RemotePuzzleProgress into a PuzzleProgress and forwards it, giving
 * PuzzleProgressFlow its mapping step.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleProgress
import com.obledex.app.feature.puzzle.data.entities.asPuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import kotlinx.coroutines.flow.FlowCollector

class PuzzleProgressCollector(
    private val unsafeFlow: FlowCollector<PuzzleProgress>,
) : FlowCollector<RemotePuzzleProgress> {

    /**
     * Unlike the puzzle and game status collectors, nothing is filtered here: each upstream value
     * yields exactly one emission.
     */
    override suspend fun emit(value: RemotePuzzleProgress) =
        unsafeFlow.emit(value.asPuzzleProgress())
}
