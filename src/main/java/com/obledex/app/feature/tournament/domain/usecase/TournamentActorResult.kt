/*
 * Works out one player's outcome in a tournament match. From the players' ranks, scores and quit
 * or timeout flags it derives the match points, a streak award, a bonus for any part of the given
 * delta left over, and a tie, won, scored or lost result. It keeps no state.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.utils.normalizeRankings
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentMatchScores
import kotlin.math.max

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
            streakLength: Int
        ): TournamentActorResult {

            // A player without a rank, or an actor missing from the list, counts as last place
            // (players.size).
            val rankings = players.normalizeRankings(
                { it.rank ?: players.size },
                { it.userId == actorUserId }
            ) { player, rank -> player.copy(rank = rank) }

            val rank = rankings.firstOrNull { it.userId == actorUserId }?.rank
                ?: players.size
            val score = players.firstOrNull { it.userId == actorUserId }?.score
                ?.toInt() ?: 0
            val quit = players.firstOrNull { it.userId == actorUserId }?.let { it.quit || it.timeout } ?: false
            val tied = players.size == 2 && rankings.distinctBy { it.rank }.size == 1

            val points = when {
                // With more than two players, points fall in equal steps from winPoints at rank 1
                // to losePoints at the last rank, with integer division: four players, rank 2,
                // winPoints 10 and losePoints 1 give (2*10 + 1*1)/3 = 7.
                players.size > 2 ->
                    players.size.let { it - (rank - 1) - 1 }
                        .times(tournament.winPoints)
                        .plus(
                            (rank - 1)
                                .times(tournament.losePoints)
                        )
                        .div(players.size - 1)

                tied -> tournament.tiePoints
                players.size >= 2 && rank == 1 && !quit -> tournament.winPoints
                // A solo game is a win only when the actor did not quit or time out and scored
                // above zero.
                players.size == 1 && !quit && score > 0 -> tournament.winPoints
                else -> tournament.losePoints
            }

            // A streak of three or more grants the match points a second time
            val onFire = if (players.size == 1 || streakLength < 3) 0 else points

            // Bonus is the part of the delta beyond points and onFire, and is never negative:
            // delta 30, points 10 and onFire 10 give 10. Solo games get no bonus.
            val bonus = if (players.size >= 2)
                max(delta.minus(points + onFire), 0)
            else 0

            val matchResult = when {
                tied -> TournamentMatchScores.MatchResult.Tie
                tournament is Tournament.Regular && rank == 1 && !quit ->
                    TournamentMatchScores.MatchResult.Won
                // Scored means a multi-player match where the actor did not finish last and did
                // not win.
                rank != players.size && players.size != 1 -> TournamentMatchScores.MatchResult.Scored
                else -> TournamentMatchScores.MatchResult.Lost
            }

            return TournamentActorResult(
                matchResult = matchResult,
                points = points,
                onFire = onFire,
                bonusPoints = bonus
            )
        }
    }
}
