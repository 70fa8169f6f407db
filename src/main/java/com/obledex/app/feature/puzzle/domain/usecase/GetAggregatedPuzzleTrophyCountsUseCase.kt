package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.feature.puzzle.domain.models.TrophyCount

/**
 * Aggregated puzzle trophy counts for [userId].
 */
interface GetAggregatedPuzzleTrophyCountsUseCase {
    /**
     * userId may be null; implementations decide what a null id means.
     */
    suspend operator fun invoke(userId: String?): List<TrophyCount>
}
