/*
 * Implements a suspend function of a scope and a string that asks the repository to fresh three
 * actor-wide store keys: puzzles, progresses and game status, in that order.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.CoroutineScope

internal class FreshAllLambda(
    private val repository: DefaultPuzzleRepository,
) : suspend (CoroutineScope, String) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, value: String) {
        repository.fresh(StoreKey.PuzzlesForActor)
        repository.fresh(StoreKey.PuzzleProgressesForActor)
        repository.fresh(StoreKey.PuzzleGameStatusForActor)
    }
}
