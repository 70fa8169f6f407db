/*
 * Returns puzzle-piece counts for a user, limited to the given game ids. Statuses for other games
 * are dropped, and requested ids with no status produce no entry.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.domain.usecases.GetPuzzlePieceCountsUseCase
import com.obledex.app.core.domain.usecases.PuzzlePieceCounts
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository

class DefaultGetPuzzlePieceCountsUseCase(private val puzzleRepository: PuzzleRepository) : GetPuzzlePieceCountsUseCase {
    override suspend operator fun invoke(userId: String, gameIds: Collection<String>): List<PuzzlePieceCounts> =
        puzzleRepository.listPuzzleGameStatuses(userId)
            .filter { it.gameId in gameIds }
            .map { it.asPuzzlePieceCounts() }
}
