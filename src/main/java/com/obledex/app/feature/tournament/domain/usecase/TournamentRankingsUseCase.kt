package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.feature.tournament.domain.models.Tournament

/**
 * Provides leaderboard entries for the players of a tournament.
 */
interface TournamentRankingsUseCase {

    /**
     * Returns a map of `userId → LeaderboardEntry` for the given tournament,
     * optionally scoped to [runIndex].
     */
    suspend operator fun invoke(
        tournament: Tournament,
        userIds: Collection<String>,
        runIndex: Int? = null,
        fresh: Boolean = false
    ): Map<String, LeaderboardEntry>

    /**
     * Takes the same tournament, user ids and optional runIndex scope as invoke, but no fresh
     * flag; runIndex likewise defaults to null.
     */
    suspend fun invalidate(
        tournament: Tournament,
        userIds: Collection<String>,
        runIndex: Int? = null
    )
}
