/*
 * Builds the per-player result entries for a finished match, keyed by each player's index. On the
 * initial call only ranks and scores are filled in. Later calls load four inputs: scorings,
 * scoring progresses, leaderboard rankings and ranking progresses. Each player then gets Total and
 * Series details, plus GameOfTheWeek details for challenge matches. The progress loaders group by
 * context and then by user id, so lookups use the context string of the matched scoring. A
 * DebugMatchContext gets random scorings and a random "total" leaderboard instead of scoring calls
 * and a rankings call, while both progress loaders still call their managers.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.RankingProgress
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.business.ranking.rankingProgresses
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringProgress
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.session.api.ScoringStatistic
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.core.utils.normalizeRankings
import com.obledex.app.core.utils.toMapNotNull
import com.obledex.app.game.gamecardv2.viewmodel.PlayerResult
import com.obledex.app.game.impl.DebugMatchContext
import kotlin.random.Random
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Turns a match result into display data by combining match data with data from the scoring and
 * ranking managers; it holds no state between calls.
 */
class CreatePlayerResultsUseCase(
    private val scoringManager: ScoringManager,
    private val rankingManager: RankingManager
) {

    suspend operator fun invoke(
        actor: User,
        matchContext: AbstractMatchContext,
        result: Match,
        initial: Boolean
    ): Map<Int, PlayerResult> {
        // The initial path calls neither manager, so every PlayerResult it returns has an empty
        // details map.
        if (initial) {
            return createPlayerResults(
                actorUserId = actor.userId,
                match = result
            )
        } else {
            // coroutineScope returns only after all child loads finish, and a failure in any of
            // them cancels the rest and is rethrown from invoke.
            return coroutineScope {
                // scoring progresses are loaded before the other requests are started
                val scoringProgresses = async {
                    loadScoringProgresses(
                        matchContext = matchContext
                    )
                }.await()
                // The next three loads start one after another without waiting and then run
                // concurrently.
                val scorings = async {
                    loadScorings(
                        matchContext = matchContext,
                        result = result
                    )
                }
                val rankings = async {
                    loadRankings(
                        matchContext = matchContext,
                        match = result
                    )
                }
                val rankingProgresses = async {
                    loadRankingProgresses(
                        matchContext = matchContext
                    )
                }
                // Awaiting the deferreds inside the argument list suspends until each load is
                // done, in the order they are written.
                createPlayerResults(
                    actorUserId = actor.userId,
                    match = result,
                    scorings = scorings.await(),
                    scoringProgresses = scoringProgresses,
                    rankings = rankings.await(),
                    rankingProgresses = rankingProgresses.await()
                )
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun createPlayerResults(
        actorUserId: String,
        match: Match,
        scorings: List<Scoring>? = null,
        scoringProgresses: Map<String, Map<String, ScoringProgress>>? = null,
        rankings: Map<String, List<LeaderboardEntry>>? = null,
        rankingProgresses: Map<String, Map<String, RankingProgress>>? = null,
    ): Map<Int, PlayerResult> {
        // Players without a rank are treated as last for normalization: with 4 players, a null
        // rank counts as 4. The actor's player is the one marked as relevant.
        return match.players
            .normalizeRankings(
                getRank = { player -> player.rank ?: match.players.size },
                isRelevant = { player -> player.userId == actorUserId },
                setRank = { player, newRank -> player.copy(rank = newRank) }
            )
            .associate { player ->
                @Suppress("ReplacePutWithAssignment")
                player.index to PlayerResult(
                    // rank is guaranteed to be non-null because normalizeRankings creates it
                    rank = player.rank ?: match.players.size,
                    score = player.score?.toInt(),
                    details = mutableMapOf<PlayerResult.ScoringContext, PlayerResult.Details>().apply {
                        // Details are only added when both scorings and rankings are present,
                        // while either progress map may still be null and just leaves those fields
                        // null.
                        if (scorings != null && rankings != null) {
                            // Total
                            val totalScoring = scorings.firstOrNull { scoring ->
                                scoring.userId == player.userId && scoring.context.startsWith(
                                    prefix = "abs:"
                                )
                            }
                            // "total" is the key that loadRankings gives the leaderboard of the
                            // main ranking query.
                            val totalRanking = rankings["total"]?.firstOrNull { ranking ->
                                player.userId == ranking.userId
                            }
                            val totalScoringProgress =
                                if (scoringProgresses != null && totalScoring != null) {
                                    // Progress is looked up by the full context string of the
                                    // matched scoring and then by user id, matching how
                                    // loadScoringProgresses groups it.
                                    scoringProgresses[totalScoring.context]?.get(totalScoring.userId)
                                } else {
                                    null
                                }
                            // The ranking delta comes from the ranking progress stored under the
                            // same context as the total scoring.
                            val elo = if (rankingProgresses != null && totalScoring != null) {
                                rankingProgresses[totalScoring.context]?.get(totalScoring.userId)?.delta
                            } else {
                                null
                            }
                            // The Total entry is written whenever the guard above passes, even
                            // when every field in it is null.
                            this[PlayerResult.ScoringContext.Total] = PlayerResult.Details(
                                scoring = totalScoring,
                                progress = totalScoringProgress,
                                ranking = totalRanking?.rank,
                                rankingDelta = elo
                            )

                            // Series
                            val seriesScoring = scorings.firstOrNull { scoring ->
                                scoring.userId == player.userId && scoring.context.startsWith(
                                    prefix = "series:"
                                )
                            }
                            val seriesScoringProgress =
                                if (scoringProgresses != null && seriesScoring != null) {
                                    scoringProgresses[seriesScoring.context]?.get(seriesScoring.userId)
                                } else {
                                    null
                                }
                            // Series details never carry a ranking or a ranking delta.
                            this[PlayerResult.ScoringContext.Series] = PlayerResult.Details(
                                scoring = seriesScoring,
                                progress = seriesScoringProgress,
                                ranking = null,
                                rankingDelta = null
                            )

                            // GoTW
                            if (match.challengeId != null) {
                                // This branch depends on match.challengeId, while the challenge
                                // scoring query in loadScorings is added based on
                                // matchContext.challengeId.
                                val challengeScoring = scorings.firstOrNull { scoring ->
                                    scoring.userId == player.userId && scoring.context.startsWith(
                                        prefix = "challenge:"
                                    )
                                }
                                val gotwRanking =
                                    rankings["game-of-the-week"]?.firstOrNull { player.userId == it.userId }
                                val gotwScoringProgress =
                                    if (scoringProgresses != null && challengeScoring != null) {
                                        // player.userId equals challengeScoring.userId here,
                                        // because the scoring was selected by that user id.
                                        scoringProgresses[challengeScoring.context]?.get(player.userId)
                                    } else {
                                        null
                                    }
                                val gotwElo =
                                    if (rankingProgresses != null && challengeScoring != null) {
                                        rankingProgresses[challengeScoring.context]?.get(player.userId)?.delta
                                    } else {
                                        null
                                    }
                                this[PlayerResult.ScoringContext.GameOfTheWeek] =
                                    PlayerResult.Details(
                                        scoring = challengeScoring,
                                        progress = gotwScoringProgress,
                                        ranking = gotwRanking?.rank,
                                        rankingDelta = gotwElo
                                    )
                            }
                        }
                    }
                )
            }
    }

    /**
     * Null entries are dropped, then progresses are grouped by context and indexed by user id.
     * With two entries for the same user in one context, associateBy keeps the last.
     */
    private suspend fun loadScoringProgresses(matchContext: AbstractMatchContext): Map<String, Map<String, ScoringProgress>> {
        return scoringManager.scoringProgress(matchContext.key.toString())
            .filterNotNull()
            .groupBy { it.context }
            .mapValues { entry -> entry.value.associateBy { it.userId } }
    }

    /**
     * The ranking progress list is grouped the same way, without null filtering.
     */
    private suspend fun loadRankingProgresses(matchContext: AbstractMatchContext): Map<String, Map<String, RankingProgress>> {
        return rankingManager.rankingProgresses(matchContext.key.toString())
            .groupBy { it.context }
            .mapValues { entry -> entry.value.associateBy { it.userId } }
    }

    private suspend fun loadScorings(matchContext: AbstractMatchContext, result: Match): List<Scoring> {
        // Debug scorings only use the "abs:" context, so Series and GameOfTheWeek details get no
        // scoring in debug matches.
        return if (matchContext is DebugMatchContext) {
            // Players without a userId are skipped, and each random value is drawn from 900 to
            // 1399.
            result.players
                .mapNotNull { player ->
                    player.userId?.let { userId ->
                        Scoring(
                            userId = userId,
                            context = "abs:${matchContext.gameId}",
                            scores = mapOf(
                                ScoringType.Elo to Random.nextInt(900, 1400),
                                ScoringType.HighscoreMax to Random.nextInt(900, 1400),
                                ScoringType.HighscoreMin to Random.nextInt(900, 1400),
                            ),
                            statistic = ScoringStatistic(
                                wins = Random.nextInt(10),
                                ties = Random.nextInt(10),
                                losses = Random.nextInt(10),
                            )
                        )
                    }
                }
        } else {
            // One query is built per context and player with a userId. Three such players and a
            // challenge give 3 contexts × 3 players = 9 queries.
            val queries = mutableListOf(
                // total
                "abs:${matchContext.gameId}",
                // series
                "series:${matchContext.gameId}:${matchContext.matchId}"
            ).apply {
                // game of the week
                matchContext.challengeId?.let { challengeId ->
                    add(
                        ScoringQuery.challengeContext(
                            challengeId = challengeId,
                            gameId = matchContext.gameId
                        )
                    )
                }
            }
                .map { context ->
                    result.players
                        .mapNotNull { player ->
                            player.userId?.let { userId ->
                                ScoringQuery(context = context, userId = userId)
                            }
                        }
                }
                .flatten()

            // fresh = true is passed so the scoring manager is asked for current values rather
            // than cached ones.
            scoringManager.scorings(queries = queries, fresh = true)
        }
    }

    private suspend fun loadRankings(matchContext: AbstractMatchContext, match: Match): Map<String, List<LeaderboardEntry>> {
        // Debug rankings only have a "total" list, with ranks and points drawn from 1 to 99.
        return if (matchContext is DebugMatchContext) {
            mapOf(
                "total" to match.players.mapNotNull { player ->
                    player.userId?.let { userId ->
                        LeaderboardEntry(
                            userId = userId,
                            rank = Random.nextInt(1, 100),
                            points = Random.nextInt(1, 100)
                        )
                    }
                }
            )
        } else {
            // rankingNames remembers which result key each query id should map to, since results
            // come back identified by query id.
            val userIds = match.playerUserIds
            // query id -> name of the ranking in the result
            val rankingNames = mutableMapOf<String, String>()
            // The ranking type falls back to Elo when the game package defines none. The total
            // query takes its game id from the match, while the challenge query takes it from
            // matchContext.
            val queries = mutableListOf(
                // total
                RankingsQuery.Map(
                    ranking = matchContext.gamePackage.ranking ?: RankingType.Elo,
                    scoringContext = ScoringQuery.absoluteGameContext(gameId = match.gameId),
                    userIds = userIds
                ).also { rankingNames[it.id] = "total" }
            )

            val challengeId = match.challengeId
            if (challengeId != null) {
                // game of the week
                RankingsQuery.Map(
                    ranking = matchContext.gamePackage.ranking ?: RankingType.Elo,
                    scoringContext = ScoringQuery.challengeContext(
                        challengeId = challengeId,
                        gameId = matchContext.gameId
                    ),
                    userIds = userIds
                ).also {
                    // The query is both recorded under "game-of-the-week" and added to the request
                    // list, so the two stay in step.
                    rankingNames[it.id] = "game-of-the-week"
                    queries.add(it)
                }
            }

            val result = rankingManager.rankings(queries = queries)
            // Each returned ranking result is keyed by the name recorded for its query id, which
            // gives the "total" and "game-of-the-week" keys read in createPlayerResults.
            result.toMapNotNull { rankingNames[it.id] }.mapValues { it.value.rankings }
        }
    }

}
