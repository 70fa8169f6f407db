/*
 * Implements a suspend function of a scope that asks the repository to skip memory for the actor's
 * game-status store key.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.CoroutineScope

internal class SkipMemoryGameStatusLambda(
    private val repository: DefaultPuzzleRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.skipMemory(StoreKey.PuzzleGameStatusForActor)
    }
}
