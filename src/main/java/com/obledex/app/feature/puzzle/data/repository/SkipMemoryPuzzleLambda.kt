/*
 * Implements a suspend function of a scope that asks the repository to skip memory for the actor's
 * puzzle list key, then for the key built from the held puzzle's id.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.Puzzle
import kotlinx.coroutines.CoroutineScope

internal class SkipMemoryPuzzleLambda(
    private val repository: DefaultPuzzleRepository,
    private val puzzle: Puzzle,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.skipMemory(StoreKey.PuzzlesForActor)
        repository.skipMemory(StoreKey.PuzzleById(puzzle.puzzleId))
    }
}
