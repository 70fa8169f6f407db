/*
 * Wraps RankingManager.rankings for tournament leaderboards. Each helper builds one
 * RankingsQuery.Map from the tournament's ranking type and a tournament scoring context made of
 * the tournament id and an optional run index. The single-user helper unwraps one entry, and the
 * batch helper unwraps a userId-keyed map. tournamentRankingsQuery builds the same query without
 * running it. Both fetching helpers default to FetchMode.Fresh.
 */
package com.obledex.app.feature.tournament.extensions

import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.tournament.domain.models.Tournament

/**
 * Sends one query limited to userId and keeps only index 0 of the first result's rankings. It
 * yields null when no result comes back, when rankings is null, or when the list is empty.
 */
suspend fun RankingManager.tournamentRanking(
    tournament: Tournament,
    userId: String,
    runIndex: Int? = null,
    fetchMode: FetchMode = FetchMode.Fresh,
): LeaderboardEntry? = rankings(
    queries = listOf(
        RankingsQuery.Map(
            ranking = tournament.rankingType,
            scoringContext = ScoringQuery.tournamentContext(
                tournamentId = tournament.tournamentId,
                runIndex = runIndex,
            ),
            userIds = listOf(userId),
        ),
    ),
    fetchMode = fetchMode,
).firstOrNull()?.rankings?.getOrNull(0)

/**
 * Builds the [RankingsQuery] for a tournament's leaderboard: the
 * tournament's ranking type scoped to a tournament context, keyed by the
 * participant list.
 */
fun tournamentRankingsQuery(
    tournament: Tournament,
    userIds: Collection<String>,
    runIndex: Int? = null,
): RankingsQuery = RankingsQuery.Map(
    ranking = tournament.rankingType,
    scoringContext = ScoringQuery.tournamentContext(tournament.tournamentId, runIndex),
    userIds = userIds,
)

/**
 * Batch-load [LeaderboardEntry] for every userId in a single
 * `RankingManager.rankings` dispatch, returned as a `userId -> entry` map.
 */
suspend fun RankingManager.tournamentRankings(
    tournament: Tournament,
    userIds: Collection<String>,
    runIndex: Int? = null,
    fetchMode: FetchMode = FetchMode.Fresh,
): Map<String, LeaderboardEntry> {
    // Skips the rankings call entirely when there are no participants.
    if (userIds.isEmpty()) return emptyMap()
    // Keys entries by userId. A missing first result or null rankings gives an empty map.
    return rankings(
        queries = listOf(
            RankingsQuery.Map(
                ranking = tournament.rankingType,
                scoringContext = ScoringQuery.tournamentContext(
                    tournamentId = tournament.tournamentId,
                    runIndex = runIndex,
                ),
                userIds = userIds,
            ),
        ),
        fetchMode = fetchMode,
    ).firstOrNull()?.rankings?.toMap { it.userId } ?: emptyMap()
}
