/*
 * Reads and invalidates tournament leaderboard entries for a set of users through the ranking
 * manager's tournament extensions. A read picks fresh or cached fetching and wraps each user/entry
 * pair in RankingValue. It then drops users without an entry and keys the rest by user id, while
 * invalidation removes the matching rankings query.
 */
package com.obledex.app.feature.tournament.domain.usecase.impl

import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.usecase.TournamentRankingsUseCase
import com.obledex.app.feature.tournament.extensions.tournamentRankings
import com.obledex.app.feature.tournament.extensions.tournamentRankingsQuery

class DefaultTournamentRankingsUseCase(
    private val rankingManager: RankingManager,
) : TournamentRankingsUseCase {
    override suspend operator fun invoke(
        tournament: Tournament,
        userIds: Collection<String>,
        runIndex: Int?,
        fresh: Boolean,
    ): Map<String, LeaderboardEntry> {
        // An empty user set returns at once without touching the ranking manager.
        if (userIds.isEmpty()) {
            return emptyMap()
        }
        val fetchMode = if (fresh) FetchMode.Fresh else FetchMode.Cached
        val rankings =
            rankingManager
                .tournamentRankings(
                    tournament = tournament,
                    userIds = userIds,
                    runIndex = runIndex,
                    fetchMode = fetchMode,
                ).map { (userId, entry) -> RankingValue(userId = userId, entry = entry) }
        // Keys come from each entry's own userId, not the pair's key, and users whose entry is
        // null are absent from the result.
        return rankings
            .mapNotNull { value -> value.entry }
            .associateBy { rankings -> rankings.userId }
    }

    override suspend fun invalidate(
        tournament: Tournament,
        userIds: Collection<String>,
        runIndex: Int?,
    ) {
        // Same guard as the read path, so nothing is invalidated when there are no users.
        if (userIds.isEmpty()) {
            return
        }
        rankingManager.invalidate(
            listOf(
                tournamentRankingsQuery(
                    tournament,
                    userIds,
                    runIndex,
                ),
            ),
        )
    }
}
