/*
 * Builds the actor's result for a puzzle match from three sources: the match's scoring progress,
 * fresh scorings for every player with a user id, and optionally leaderboard entries for those
 * players. invoke times the work and picks a path. When a run index is given, invoke1 loads
 * progress first and then fetches scorings and rankings concurrently. Otherwise invoke2 runs the
 * same steps in sequence and takes the run index from the actor's progress context. Both paths end
 * in calculate, which reads only the entries keyed by the actor's user id.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringProgress
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleMatchScores
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class PuzzleMatchScoresUseCase(
    private val scoringManager: ScoringManager,
    private val puzzleRankings: PuzzleRankingsUseCase
) {

    private val logger: Logger = EloLogger()

    /**
     * A non-null runIndex selects the concurrent path. A null one makes invoke2 derive the index.
     * Either way the elapsed time is logged at debug level.
     */
    suspend operator fun invoke(
        actorUserId: String,
        puzzle: Puzzle,
        match: Match,
        withRankings: Boolean = true,
        runIndex: Int? = null,
    ): PuzzleMatchScores {

        val timedValue = measureTimedValue {
            if (runIndex != null) {
                // coroutineScope supplies the scope that invoke1 launches its async children in.
                // It returns only after every child has finished, and a failure in one child
                // cancels the others.
                coroutineScope {
                    invoke1(actorUserId, puzzle, match, runIndex, withRankings, this)
                }
            } else {
                invoke2(actorUserId, puzzle, match, withRankings)
            }
        }
        logger.debug { "invoke took ${timedValue.duration}" }
        return timedValue.value
    }

    private suspend fun invoke1(
        actorUserId: String,
        puzzle: Puzzle,
        match: Match,
        runIndex: Int,
        withRankings: Boolean = true,
        coroutineScope: CoroutineScope
    ): PuzzleMatchScores = with(coroutineScope) {

        val players = match.players
        val matchKey = match.key.toString()
        // Players without a user id are dropped here, so they get no scoring query and no ranking
        // lookup.
        val userIds = players.mapNotNull { it.userId }

        // Only progress whose context starts with "tournament:" or "puzzle:" is kept, keyed by
        // user id. Any other context is ignored.
        val progressDef = async {
            scoringManager.scoringProgress(matchKey).filterNotNull().filter { progress ->
                progress.context.startsWith("tournament:")
                        || progress.context.startsWith("puzzle:")
            }.toMap { it.userId }
        }

        // Scorings and rankings are only requested once the progress has arrived
        val progressMap = progressDef.await()

        // The scorings and rankings requests run at the same time, and both use the caller's
        // runIndex.
        val scoringsDef = async {
            val context = PuzzleScoringContext(puzzle, runIndex)
            scoringManager.scorings(
                queries = userIds
                    .map {
                        ScoringQuery(
                            context,
                            it
                        )
                    },
                fresh = true
            ).toMap { it.userId }
        }

        val rankingsDef = async {
            // Skipping rankings gives an empty map, which leaves lastDelta null in calculate and
            // therefore always makes highscore null.
            if (!withRankings) {
                emptyMap()
            } else {
                puzzleRankings(
                    puzzle = puzzle,
                    userIds = userIds,
                    runIndex = runIndex
                )
            }
        }

        val scorings = scoringsDef.await()
        val rankings = rankingsDef.await()

        return@with calculate(
            tournament = puzzle,
            map = progressMap,
            actorUserId = actorUserId,
            scorings = scorings,
            rankings = rankings,
            players = players,
            runIndex = runIndex
        )
    }

    /**
     * This is the sequential path. Each request here waits for the one before it.
     */
    private suspend fun invoke2(
        actorUserId: String,
        puzzle: Puzzle,
        match: Match,
        withRankings: Boolean = true,
        runIndex: Int? = null
    ): PuzzleMatchScores {

        val players = match.players
        val matchKey = match.key.toString()
        val userIds = players.mapNotNull { it.userId }

        val progressMap = scoringManager.scoringProgress(matchKey).filterNotNull().filter { progress ->
            progress.context.startsWith("tournament:")
                    || progress.context.startsWith("puzzle:")
        }.toMap { it.userId }

        // Without an explicit run index, take the third segment of the actor's progress context
        val resolvedRunIndex = runIndex ?: progressMap[actorUserId]?.context?.split(":")
            ?.getOrNull(2)?.toIntOrNull()

        // A context such as "puzzle:x:3" resolves to index 3. A missing or non-numeric third
        // segment leaves the index null, and that null is passed on to the scoring context, the
        // rankings and calculate, which reports it as 0.
        val context = PuzzleScoringContext(puzzle, resolvedRunIndex)
        val scorings = scoringManager.scorings(
            queries = userIds.map {
                ScoringQuery(
                    context,
                    it
                )
            },
            fresh = true
        )
            .toMap { it.userId }

        val rankings = if (!withRankings) {
            emptyMap()
        } else {
            puzzleRankings(
                puzzle = puzzle,
                userIds = userIds,
                runIndex = resolvedRunIndex
            )
        }

        return calculate(
            tournament = puzzle,
            map = progressMap,
            actorUserId = actorUserId,
            scorings = scorings,
            rankings = rankings,
            players = players,
            runIndex = resolvedRunIndex
        )
    }

    private fun calculate(
        tournament: Puzzle,
        map: Map<String, ScoringProgress>,
        actorUserId: String,
        scorings: Map<String, Scoring>,
        rankings: Map<String, LeaderboardEntry>,
        players: Collection<Player>,
        runIndex: Int?
    ): PuzzleMatchScores {

        val actorPlayer = players.find { it.userId == actorUserId }

        // Puzzles whose ranking type has no scoring type fall back to ScoringType.Tournament. All
        // three lookups below read that one type.
        val scoring = tournament.rankingType.scoringType ?: ScoringType.Tournament
        val progressPoints = map[actorUserId]?.deltaScores?.get(scoring)
        val points = scorings[actorUserId]?.scores?.get(scoring)
        val lastDelta = rankings[actorUserId]?.lastDelta

        // The highscore is the current points minus this match's delta, for example 120 − 20 =
        // 100. It needs progress, scoring and ranking entries for the actor and a statistic total
        // above 1. lastDelta only gates the result; its value is never used. A non-null points
        // already means the actor's scoring entry exists, so the !! lookup finds it.
        val highscore = if (points != null && progressPoints != null && lastDelta != null
            && scorings[actorUserId]!!.statistic.total > 1) {
            points - progressPoints
        } else null

        logger.debug {
            "actorPlayer: $actorPlayer; points: $points; lastDelta=$lastDelta; scorings: ${scorings.values.joinToString()}; highscore=$highscore"
        }

        // The score is reported only when the actor's player is committed, and a null run index
        // becomes 0. If the actor is absent from players, the score is null and the quit/timeout
        // flag is false.
        return PuzzleMatchScores(
            actorPlayer?.score?.takeIf { actorPlayer.committed }?.toInt(),
            highscore,
            runIndex ?: 0,
            actorPlayer?.quit == true || actorPlayer?.timeout == true
        )
    }
}
