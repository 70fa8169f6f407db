package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.feature.puzzle.domain.models.TrophyCount

/**
 * Aggregated puzzle trophy counts for [userId].
 */
interface GetAggregatedPuzzleTrophyCountsUseCase {
    suspend operator fun invoke(userId: String): List<TrophyCount>
}
