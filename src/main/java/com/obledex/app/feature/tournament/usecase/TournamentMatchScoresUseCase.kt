/*
 * Builds the after-match tournament score summary for one acting user. It reads scoring progress
 * for the trigger, current tournament scorings for every player that has a user id, and optionally
 * their rankings. Each of these is indexed by user id, and the actor's entries are then looked up
 * in them. The previous score falls back to zero, and the current score falls back to the previous
 * one. TournamentActorResult supplies the match result, bonus points and on-fire flag, and all of
 * it is packed into a TournamentMatchScores.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.core.utils.Range
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.extensions.tournamentRankings
import com.obledex.app.feature.tournament.ui.models.TournamentMatchScores

class TournamentMatchScoresUseCase(
    private val scoringManager: ScoringManager,
    private val rankingManager: RankingManager,
) {
    private val logger: Logger = EloLogger()

    suspend operator fun invoke(
        actorUserId: String,
        tournament: Tournament,
        players: Collection<Player>,
        scoringTrigger: String,
        withRankings: Boolean = true,
    ): TournamentMatchScores {
        // Players without a user id are dropped here, so they get no scoring query and no ranking
        // lookup.
        val userIds = players.mapNotNull { it.userId }
        val context = ScoringQuery.tournamentContext(
            tournamentId = tournament.tournamentId,
            gameId = tournament.gameId,
        )
        val queries = userIds.map { ScoringQuery(context, it) }
        val progressByUserId = scoringManager
            .scoringProgress(scoringTrigger)
            .toMap { it.userId }
        val scoringByUserId = scoringManager
            .scorings(queries, true)
            .toMap { it.userId }
        // When withRankings is false, rank stays null and the top-ten check below uses
        // participantCount.
        val rankingByUserId = if (!withRankings) {
            emptyMap()
        } else rankingManager.tournamentRankings(
            tournament = tournament,
            userIds = userIds,
        )
        val prevScore = progressByUserId[actorUserId]?.deltaScores?.get(
            ScoringType.Tournament
        ) ?: 0

        // With no scoring or no tournament score, currScore equals prevScore, so the range minimum
        // becomes zero.
        val currScore = scoringByUserId[actorUserId]?.let { scoring ->
            scoring.scores?.get(ScoringType.Tournament)
        } ?: prevScore
        val streak = scoringByUserId[actorUserId]?.scores?.get(
            ScoringType.Streak
        ) ?: 0
        val actorResult = TournamentActorResult
            .calculate(
                actorUserId = actorUserId,
                players = players,
                tournament = tournament,
                prevScore = prevScore,
                streak = streak,
            )
        val rank = rankingByUserId[actorUserId]?.rank
        // A missing rank counts as participantCount, which is the last place.
        val entered = tournament.enteredTopTen(
            rank = rank ?: tournament.participantCount
        )
        logger.debug {
            "points: $currScore, scorings: ${scoringByUserId.values.joinToString()}"
        }
        return TournamentMatchScores(
            tournamentMatchResult = actorResult.matchResult,
            rank = rankingByUserId[actorUserId]?.rank,
            score = Range(
                min = currScore - prevScore,
                max = currScore,
            ),
            prevScore = prevScore,
            onFire = actorResult.onFire,
            streak = streak,
            bonusPoints = actorResult.bonusPoints,
            enteredTopTen = entered,
        )
    }
}
