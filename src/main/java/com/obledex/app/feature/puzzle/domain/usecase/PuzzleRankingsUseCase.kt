package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.feature.puzzle.domain.models.Puzzle

/**
 * Use-case to get rankings (scores) for multiple users for a specific puzzle.
 * Returns a map of userId → LeaderboardEntry; users without an entry are left out.
 */
class PuzzleRankingsUseCase(
    private val rankingManager: RankingManager,
) {
    /**
     * Ranking lookup result for a single user.
     */
    private data class RankingValue(
        val userId: String,
        val entry: LeaderboardEntry?
    )

    /**
     * Get rankings for multiple users for a puzzle.
     */
    suspend operator fun invoke(
        puzzle: Puzzle,
        userIds: Collection<String>,
        runIndex: Int? = null,
        fresh: Boolean = false,
    ): Map<String, LeaderboardEntry> {
        /**
         * Without `fresh`, the ranking manager may answer from its cache.
         */
        val fetchMode = if (fresh) FetchMode.Fresh else FetchMode.Cached

        val rankingsMap = rankingManager.puzzleRankings(
            puzzle = puzzle,
            userIds = userIds,
            runIndex = runIndex,
            fetchMode = fetchMode
        )

        /**
         * Re-keys by each entry's own userId instead of the map key. If two entries share a
         * userId, the later one wins.
         */
        return rankingsMap.mapValues { RankingValue(it.key, it.value) }
            .mapNotNull { it.value.entry }
            .associateBy { it.userId }
    }
}
