/*
 * Implements a suspend function of a scope that asks the repository to skip memory first for the
 * actor's progress list key, then for the key built from the held progress's puzzle id.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import kotlinx.coroutines.CoroutineScope

internal class SkipMemoryProgressLambda(
    private val repository: DefaultPuzzleRepository,
    private val progress: PuzzleProgress,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.skipMemory(StoreKey.PuzzleProgressesForActor)
        repository.skipMemory(StoreKey.PuzzleProgressByPuzzleId(progress.puzzleId))
    }
}
