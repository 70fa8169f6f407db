package com.obledex.app.feature.user.domain.model

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringQuery

/**
 * Represents complete statistical data for a single game.
 * Includes game metadata, ranking information, scoring statistics, and special status flags.
 *
 * @param gamePackage The complete game metadata and configuration
 * @param challengeId The challenge context this statistic belongs to (null for general stats)
 * @param lastUpdate Timestamp of the last ranking update for this game (null if never played)
 * @param rank Current leaderboard rank in this game (null if not ranked)
 * @param points Total points/score in this game (null if no score)
 * @param totalPlayed Total number of games/matches recorded for this game in scoring statistics
 * @param isGameOfTheWeek Whether this game is currently featured as game of the week
 * @param isBookmarked Whether the current user has bookmarked this game
 */
data class UserStatisticItem(
    val gamePackage: GamePackage,
    val challengeId: String?,
    val lastUpdate: Long?,
    val rank: Int?,
    val points: Int?,
    val totalPlayed: Int,
    val isGameOfTheWeek: Boolean,
    val isBookmarked: Boolean
) {
    companion object {
        /**
         * Creates a UserStatisticItem from various data sources.
         * Missing ranking or scoring information leaves the related fields empty.
         *
         * @param gameId The game identifier
         * @param gamePackages Available game metadata for all games
         * @param rankings User's leaderboard rankings (challengeId:gameId or gameId keys)
         * @param scorings Scoring statistics keyed by scoring query
         * @param challengeId Optional challenge context
         * @param isGameOfTheWeek Whether this is the game of the week
         * @param isBookmarked Whether this game is bookmarked by the user
         * @return UserStatisticItem if game metadata exists, null otherwise
         */
        fun create(
            gameId: String,
            gamePackages: Map<String, GamePackage>,
            rankings: Map<String, LeaderboardEntry>,
            scorings: Map<String, Scoring>,
            challengeId: String? = null,
            isGameOfTheWeek: Boolean = false,
            isBookmarked: Boolean = false
        ): UserStatisticItem? {
            // Without game metadata no item is built, even when ranking or scoring data exist.
            val gamePackage = gamePackages[gameId] ?: return null

            // A challenge-scoped ranking is keyed as "challengeId:gameId", e.g. "c1:g7"; otherwise
            // the plain gameId. It never falls back to the general ranking.
            val rankingQuery = if (challengeId != null) {
                "$challengeId:$gameId"
            } else {
                gameId
            }
            val ranking = rankings[rankingQuery]

            // Scoring keys come from ScoringQuery rather than the colon-joined ranking key, but
            // both lookups use the same challenge or absolute context.
            val scoringQuery = if (challengeId != null) {
                ScoringQuery.challengeContext(challengeId, gameId)
            } else {
                ScoringQuery.absoluteGameContext(gameId)
            }
            val scoring = scorings[scoringQuery]

            // Without a ranking, lastUpdate, rank and points stay null. Without a scoring,
            // totalPlayed becomes 0, so zero covers both unplayed and unknown.
            return UserStatisticItem(
                gamePackage = gamePackage,
                challengeId = challengeId,
                lastUpdate = ranking?.lastUpdate?.time,
                rank = ranking?.rank,
                points = ranking?.points,
                totalPlayed = scoring?.statistic?.total ?: 0,
                isGameOfTheWeek = isGameOfTheWeek,
                isBookmarked = isBookmarked,
            )
        }
    }
}
