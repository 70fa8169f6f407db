/*
 * Returns leaderboard entries for a set of users in a tournament. Other users are served from a
 * 50-entry LRU cache keyed by user and batch, and the rest are fetched from the ranking manager.
 * Fetched entries are written back to the cache, and the merged map is keyed by user id.
 */
package com.obledex.app.feature.tournament.usecase

import androidx.collection.LruCache
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.extensions.tournamentRankings

class DefaultTournamentRankingsUseCase(
    private val rankingManager: RankingManager,
) : TournamentsRankingsUseCase {

    private val rankingCache: LruCache<String, LeaderboardEntry> = LruCache(50)

    override suspend fun invoke(
        actorUserId: String,
        tournament: Tournament,
        userIds: Collection<String>,
        batch: TournamentBatch?,
    ): Map<String, LeaderboardEntry> {
        // The actor is never looked up, so their entry is always fetched fresh. A null batch gives
        // keys like "u1:null".
        val cached = userIds.mapNotNull { userId ->
            if (userId == actorUserId) return@mapNotNull null
            rankingCache["$userId:${batch?.batchId}"]
        }
            .associateBy { it.userId }
            .toMutableMap()

        val uncached = userIds
            .filterNot { it in cached.keys }

        val rankings = rankingManager.tournamentRankings(tournament, uncached)

        rankings.forEach { entry ->
            rankingCache.put("${entry.key}:${batch?.batchId}", entry.value)
        }

        cached.putAll(rankings)

        return cached
    }
}
