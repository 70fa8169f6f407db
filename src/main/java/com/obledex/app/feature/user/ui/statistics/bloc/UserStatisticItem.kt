/*
 * Builds one statistics row for a game by joining its game package with its leaderboard entry and
 * scoring, all looked up in the same context: a challenge when challengeId is given, otherwise the
 * game on its own. create returns null only when the game id has no package.
 */
package com.obledex.app.feature.user.ui.statistics.bloc

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringQuery

data class UserStatisticItem(
    val gamePackage: com.obledex.app.core.business.gamepackage.GamePackage,
    val challengeId: String?,
    val lastUpdate: Long?,
    val rank: Int?,
    val points: Int?,
    val totalPlayed: Int,
    val isGameOfTheWeek: Boolean,
    val isBookmarked: Boolean
) {
    companion object {
        fun create(
            gameId: String,
            gamePackages: Map<String, GamePackage>,
            rankings: Map<String, LeaderboardEntry>,
            scorings: Map<String, Scoring>,
            challengeId: String? = null,
            isGameOfTheWeek: Boolean = false,
            isBookmarked: Boolean = false
        ): UserStatisticItem? {
            // With no package there is nothing to show, so the whole row is dropped rather than
            // built with empty data.
            val gamePackage = gamePackages[gameId] ?: return null
            // The ranking key depends on context: challengeId "c1" with gameId "g7" gives "c1:g7",
            // and no challenge gives just "g7".
            val ranking =
                rankings[if (challengeId != null) "$challengeId:$gameId" else gameId]
            // The scoring key follows the same context choice as the ranking key, so rank and play
            // count describe the same context.
            val scoring = scorings[
                if (challengeId != null) ScoringQuery.challengeContext(challengeId, gameId)
                else ScoringQuery.absoluteGameContext(gameId)
            ]
            // A missing ranking leaves lastUpdate, rank and points null, while a missing scoring
            // gives totalPlayed 0.
            return UserStatisticItem(
                gamePackage = gamePackage,
                challengeId = challengeId,
                lastUpdate = ranking?.lastUpdate?.time,
                rank = ranking?.rank,
                points = ranking?.points,
                totalPlayed = scoring?.statistic?.total ?: 0,
                isGameOfTheWeek = isGameOfTheWeek,
                isBookmarked = isBookmarked
            )
        }
    }
}
