/*
 * Wraps a Flow of RemotePuzzleProgress so that collecting it yields PuzzleProgress values, one per
 * upstream item, through a PuzzleProgressCollector made per collect call.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PuzzleProgressFlow(
    private val flow: Flow<RemotePuzzleProgress>,
) : Flow<PuzzleProgress> {
    override suspend fun collect(collector: FlowCollector<PuzzleProgress>) =
        flow.collect(PuzzleProgressCollector(collector))
}
