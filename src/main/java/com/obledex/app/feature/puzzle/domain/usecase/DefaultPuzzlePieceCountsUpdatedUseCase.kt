/*
 * Exposes the repository's stream of puzzle game statuses for the actor as a stream of piece-count
 * lists, converting every emitted list as it arrives.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.domain.usecases.PuzzlePieceCounts
import com.obledex.app.core.domain.usecases.PuzzlePieceCountsUpdatedUseCase
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DefaultPuzzlePieceCountsUpdatedUseCase(
    private val puzzleRepository: PuzzleRepository
) : PuzzlePieceCountsUpdatedUseCase {

    override fun invoke(): Flow<List<PuzzlePieceCounts>> {
        // Each status becomes one entry in the same order, so an empty list gives an empty list.
        return puzzleRepository
            .streamPuzzleGameStatusesForActor()
            .map { statuses -> statuses.map { it.asPuzzlePieceCounts() } }
    }
}
