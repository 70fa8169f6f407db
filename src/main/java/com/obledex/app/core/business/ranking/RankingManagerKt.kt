@file:JvmName("RankingManagerKt")

package com.obledex.app.core.business.ranking

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.session.api.ScoringQuery

/**
 * Fetches the given user's leaderboard entry for each given game package (absolute game
 * context), keyed by [GamePackage.id].
 *
 * Pass [gameOfTheWeek] = `(challengeId, gamePackage)` to also include the user's
 * challenge-context rank in the same batch call, keyed by `"$challengeId:${gamePackage.id}"`.
 */
suspend fun RankingManager.rankings(
    userId: String,
    gamePackages: Collection<GamePackage>,
    gameOfTheWeek: Pair<String, GamePackage>? = null,
): Map<String, LeaderboardEntry> {
    // Builds one single-user query per package. A package with no ranking type uses Elo.
    val requests = mutableListOf<RankingsQuery.Map>()
    // Maps each query id to its key in the returned map.
    val idToKey = mutableMapOf<String, String>()
    for (pkg in gamePackages) {
        val request = RankingsQuery.Map(
            ranking = pkg.ranking ?: RankingType.Elo,
            scoringContext = ScoringQuery.absoluteGameContext(pkg.id),
            userIds = listOf(userId),
        )
        idToKey[request.id] = pkg.id
        requests += request
    }
    if (gameOfTheWeek != null) {
        val (challengeId, pkg) = gameOfTheWeek
        val request = RankingsQuery.Map(
            ranking = pkg.ranking ?: RankingType.Elo,
            scoringContext = ScoringQuery.challengeContext(challengeId, pkg.id),
            userIds = listOf(userId),
        )
        idToKey[request.id] = "$challengeId:${pkg.id}"
        requests += request
    }
    // Results with an unknown id or no entries are dropped, so a requested package can be missing
    // from the map. Only the first entry is kept because each query names one user. When keys
    // repeat, toMap keeps the later pair.
    return rankings(requests).mapNotNull { result ->
        val key = idToKey[result.id] ?: return@mapNotNull null
        result.rankings.firstOrNull()?.let { key to it }
    }.toMap()
}

/**
 * Fetches one page of challenge rankings for the given game package.
 */
suspend fun RankingManager.challengeRankings(
    challengeId: String,
    gamePackage: GamePackage,
    start: Int,
    length: Int,
): List<LeaderboardEntry> {
    val ranking = gamePackage.ranking ?: RankingType.Elo
    val context = ScoringQuery.challengeContext(challengeId, gamePackage.id)
    val result = rankings(
        listOf(
            RankingsQuery.List(
                ranking = ranking,
                scoringContext = context,
                start = start,
                length = length,
            ),
        ),
    )
    // Returns an empty list when no result comes back.
    return result.firstOrNull()?.rankings ?: emptyList()
}

/**
 * Convenience wrapper that sends a single query; context may be null.
 */
suspend fun RankingManager.rankingProgresses(
    trigger: String,
    context: String? = null,
): List<RankingProgress> = rankingProgresses(listOf(RankingProgressQuery(trigger, context)))
