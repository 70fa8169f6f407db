/*
 * Wraps a Flow of RemotePuzzleGameStatus so that collecting it yields PuzzleGameStatus values;
 * every collect call builds its own PuzzleGameStatusCollector around the caller's collector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PuzzleGameStatusFlow(
    private val flow: Flow<RemotePuzzleGameStatus>,
) : Flow<PuzzleGameStatus> {
    override suspend fun collect(collector: FlowCollector<PuzzleGameStatus>) =
        flow.collect(PuzzleGameStatusCollector(collector))
}
