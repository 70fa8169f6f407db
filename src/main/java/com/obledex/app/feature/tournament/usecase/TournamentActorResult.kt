/*
 * Works out one player's score for a single tournament match. Ranks are first normalized, with a
 * missing rank counted as last. Base points then depend on player count and rank. A streak of
 * three or more doubles those points through `onFire`, any delta left over becomes bonus, and the
 * rank also sets the match outcome.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.utils.normalizeRankings
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.ui.models.TournamentMatchScores

data class TournamentActorResult(
    val matchResult: TournamentMatchScores.MatchResult,
    val points: Int,
    val onFire: Int,
    val bonusPoints: Int
) {

    companion object {
        fun calculate(
            actorUserId: String,
            players: Collection<Player>,
            tournament: Tournament,
            delta: Int,
            streakLength: Int,
        ): TournamentActorResult {
            val actorNormalizedPlayers = players
                .normalizeRankings(
                    getRank = { player -> player.rank ?: players.size },
                    setRank = { player, rank -> player.copy(rank = rank) }
                )
            // An actor who is not in the list is treated as ranked last.
            val actorRank = actorNormalizedPlayers.firstOrNull { it.userId == actorUserId }?.rank ?: players.size

            // A tie is only recognised in two-player matches, when both normalized ranks are
            // equal.
            val isEquality = players.size == 2 && actorNormalizedPlayers.distinctBy { it.rank }.size == 1

            // Ranks are 1-based; with more than two players points are interpolated between win and lose points.
            val points = when {
                players.size > 2 -> {
                    // Example with 4 players, winPoints 3 and losePoints 0: rank 1 gives 9/3 = 3,
                    // rank 2 gives 6/3 = 2, and rank 4 gives 0. Integer division truncates, and
                    // the divisor is at least 2 here.
                    val rawRankingPoints = (
                            (players.size - (actorRank - 1) - 1) * tournament.winPoints +
                                    (actorRank - 1) * tournament.losePoints
                            ) / (players.size - 1)
                    rawRankingPoints
                }
                isEquality -> tournament.tiePoints
                actorRank == 1 -> tournament.winPoints
                else -> tournament.losePoints
            }

            // With a streak of 3 or more, `onFire` repeats the base points, so the total becomes
            // twice `points`.
            val onFire = if (streakLength >= 3) points else 0

            // Example: delta 10, points 3 and onFire 3 give bonus 4; a delta below 6 gives 0,
            // never a negative value.
            val bonusPoints = (delta - (points + onFire)).coerceAtLeast(0)

            // Tie is checked first, so a drawn two-player match never counts as Won or Lost; in
            // larger matches, middle ranks are Scored.
            val matchResult = when {
                isEquality -> TournamentMatchScores.MatchResult.Tie
                actorRank == 1 -> TournamentMatchScores.MatchResult.Won
                actorRank == players.size -> TournamentMatchScores.MatchResult.Lost
                else -> TournamentMatchScores.MatchResult.Scored
            }
            return TournamentActorResult(
                matchResult = matchResult,
                points = points,
                onFire = onFire,
                bonusPoints = bonusPoints,
            )
        }
    }
}
