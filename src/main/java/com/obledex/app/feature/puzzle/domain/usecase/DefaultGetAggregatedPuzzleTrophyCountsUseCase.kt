/*
 * Aggregates a user's trophy counts from that user's per-game puzzle statuses, leaving the
 * counting to TrophyCount.aggregate.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.feature.puzzle.domain.models.TrophyCount
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository

class DefaultGetAggregatedPuzzleTrophyCountsUseCase(private val puzzleRepository: PuzzleRepository) : GetAggregatedPuzzleTrophyCountsUseCase {
    override suspend operator fun invoke(userId: String): List<TrophyCount> =
        TrophyCount.aggregate(puzzleRepository.listPuzzleGameStatuses(userId))
}
