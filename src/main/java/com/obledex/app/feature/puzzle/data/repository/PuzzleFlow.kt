/*
 * Wraps a Flow of RemotePuzzle so that collecting it yields Puzzle values, with the mapping and
 * skipping of unconvertible items done by a PuzzleCollector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.RemotePuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PuzzleFlow(
    private val flow: Flow<RemotePuzzle>,
) : Flow<Puzzle> {
    override suspend fun collect(collector: FlowCollector<Puzzle>) =
        flow.collect(PuzzleCollector(collector))
}
