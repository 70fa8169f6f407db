/*
 * Builds the score summary for the acting player after a tournament match. invoke collects three
 * things. It takes the trigger's scoring progress, filtered to tournament contexts. It takes fresh
 * scorings for this tournament. When withRankings is set, it also takes leaderboard entries and
 * ranking progress. calculate then turns these lookups, all keyed by user id, into a Regular
 * result.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.RankingProgress
import com.obledex.app.core.business.ranking.rankingProgresses
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringProgress
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.core.utils.Range
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentMatchScores

class TournamentMatchScoresUseCase(
    private val scoringManager: ScoringManager,
    private val tournamentRankings: TournamentRankingsUseCase,
    private val rankingManager: RankingManager
) {

    private val logger: Logger = this.EloLogger()

    suspend operator fun invoke(
        actorUserId: String,
        tournament: Tournament,
        players: Collection<Player>,
        scoringTrigger: String,
        withRankings: Boolean = true
    ): TournamentMatchScores {

        // Players with a null userId still count in the actor's ranking, but they get no scoring
        // query and no leaderboard lookup.
        val playerIds = players.mapNotNull { it.userId }

        // Progress from contexts that do not start with "tournament:" is ignored, so only
        // tournament deltas feed oldPoints.
        val scoringProgress = scoringManager.scoringProgress(trigger = scoringTrigger)
            .filterNotNull()
            .filter { it.context.startsWith("tournament:") }
            .toMap { it.userId }

        val scorings = scoringManager.scorings(
            queries = playerIds.map {
                // There is one query per user id, each limited to this tournament's context.
                ScoringQuery(
                    context = ScoringQuery.tournamentContext(tournament.tournamentId),
                    userId = it
                )
            },
            fresh = true
        )

        val scoringsLookup = scorings.toMap { it.userId }

        val rankings =
            if (withRankings)
                tournamentRankings.invoke(
                    tournament,
                    playerIds,
                    null,
                    true
                )
            else emptyMap()

        // Without rankings, no ranking progress is fetched, so rank and deltaRank come out null.
        if (!withRankings) {
            return calculate(
                tournament = tournament,
                scoringProgress = scoringProgress,
                actorUserId = actorUserId,
                scorings = scoringsLookup,
                rankings = rankings,
                rankingProgresses = emptyMap(),
                players = players
            )
        }

        // If a trigger yields several tournament entries for one user, associateBy keeps the last
        // one.
        val rankingProgresses = rankingManager.rankingProgresses(trigger = scoringTrigger)
            .filter {
                it.context.startsWith("tournament:")
            }
            .associateBy { it.userId }

        return calculate(
            tournament = tournament,
            scoringProgress = scoringProgress,
            actorUserId = actorUserId,
            scorings = scoringsLookup,
            rankings = rankings,
            rankingProgresses = rankingProgresses,
            players = players
        )
    }

    /**
     * calculate does no I/O, so it can be called directly with maps that are already built. Only
     * the actor's entries are read from them.
     */
    fun calculate(
        tournament: Tournament,
        scoringProgress: Map<String, ScoringProgress>,
        actorUserId: String,
        scorings: Map<String, Scoring>,
        rankings: Map<String, LeaderboardEntry>,
        rankingProgresses: Map<String, RankingProgress>,
        players: Collection<Player>
    ): TournamentMatchScores {

        // If the ranking type has no scoring type of its own, the Tournament score is used.
        val targetScoringType = tournament.rankingType.scoringType ?: ScoringType.Tournament

        // oldPoints is the actor's change from this trigger and newPoints is the total after it.
        // With no fresh scoring, the total equals the change, so points becomes Range(0,
        // oldPoints).
        val oldPoints = scoringProgress[actorUserId]?.deltaScores?.get(targetScoringType) ?: 0
        val newPoints = scorings[actorUserId]?.scores?.get(targetScoringType) ?: oldPoints

        logger.debug { "points: $newPoints, scorings: ${scorings.values.joinToString()}" }

        when (tournament) {
            is Tournament.Regular -> {

                // The trigger's delta is passed in so the actor result can report, as bonus,
                // whatever the delta exceeds beyond match points and the streak award.
                val actorResult = TournamentActorResult.calculate(
                    actorUserId = actorUserId,
                    players = players,
                    tournament = tournament,
                    delta = oldPoints,
                    streakLength = scorings[actorUserId]?.scores?.get(ScoringType.Streak) ?: 0
                )

                val rank = rankings[actorUserId]?.rank
                // An actor missing from the leaderboard is judged at participantCount when
                // checking for the top ten.
                val enteredTopTen = tournament.enteredTopTen(rank ?: tournament.participantCount)

                // For example, oldPoints 20 and newPoints 120 give points of Range(100,
                // 120).
                return TournamentMatchScores.Regular(
                    matchResult = actorResult.matchResult,
                    rank = rank,
                    deltaRank = rankingProgresses[actorUserId]?.delta,
                    points = Range(
                        newPoints.minus(oldPoints),
                        newPoints
                    ),
                    deltaPoints = oldPoints,
                    onFire = actorResult.onFire,
                    bonusPoints = actorResult.bonusPoints,
                    enteredTopTen = enteredTopTen,
                    streakLength = scorings[actorUserId]?.scores?.get(ScoringType.Streak) ?: 0
                )
            }

            else -> {
                TODO()
            }
        }
    }

}
