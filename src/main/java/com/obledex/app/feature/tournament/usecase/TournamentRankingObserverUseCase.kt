/*
 * Turns the actor's tournament standings into a stream of rank-loss events. invoke collects the
 * started tournaments the actor has joined, inside repeatWhenResumed, and runs a polling loop for
 * each new list. In each pass, fetchRankings builds one query per tournament and loadRankings
 * keeps only podium or top-ten results. The loop compares those results with the cache from the
 * previous pass, sends the losses on the channel flow, then replaces the cache. The next pass
 * starts after 60 seconds, or sooner when an active match tied to a tournament appears.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.repeatWhenResumed
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.business.ranking.RankingsResult
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.feature.tournament.domain.models.Tournament
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull

/**
 * While the app is resumed, periodically fetches rankings for started tournaments the user has joined and emits
 * [TournamentRankLost] when the user's rank drops.
 */
class TournamentRankingObserverUseCase(
    private val rankingManager: RankingManager,
    private val actorManager: ActorManager,
    private val gamePackageManager: GamePackageManager,
    private val applicationLifecycle: ApplicationLifecycle,
    private val observeTournaments: ObserveTournamentsUseCase,
    private val matchManager: MatchManager,
) {
    private val logger: Logger = EloLogger()

    /**
     * Snapshot of the actor's standing in one tournament. It serves both as a cached ranking and
     * as the emitted event, so an event carries the old, lost rank.
     */
    data class TournamentRankLost(
        val tournament: Tournament,
        val rank: Int,
        val enteredTopTen: Boolean,
        val gamePackage: GamePackage,
    ) {
        val tournamentId: String get() = tournament.tournamentId

        // Logs only the package id rather than the whole game package.
        override fun toString(): String =
            "TournamentRankLost(tournamentId='$tournamentId', rank=$rank, enteredTopTen=$enteredTopTen, " +
                "gamePackage=${gamePackage.id})"
    }

    operator fun invoke(): Flow<TournamentRankLost> = channelFlow {
        val user = actorManager.actorUser()
        // Cache from the previous pass, declared outside repeatWhenResumed so it outlives
        // re-entries and tournament list changes. The first pass has nothing to compare, so it
        // emits nothing.
        val currentRankings = mutableListOf<TournamentRankLost>()

        repeatWhenResumed(applicationLifecycle) {
            // collectLatest cancels the running polling loop whenever a new tournament list
            // arrives and restarts it with that list.
            startedAndJoinedTournaments(user.userId).collectLatest { tournaments ->
                logger.debug { "onStartedAndJoinedTournaments: ${tournaments.joinToString()}" }

                // With no tournaments no polling runs, and the cache keeps its last contents until
                // a non-empty list arrives.
                if (tournaments.isEmpty()) return@collectLatest

                while (true) {
                    // Fetch latest rankings per tournament
                    logger.debug { "loading rankings" }
                    val lastRankings = loadRankings(tournaments, user)

                    // Rankings the user has lost since the last fetch
                    val rankingChanged = mutableListOf<TournamentRankLost>()

                    currentRankings.forEach { ranking ->
                        // Tournaments no longer in the list have no fresh ranking to compare.
                        if (tournaments.none { it.tournamentId == ranking.tournamentId }) return@forEach
                        val lastRanking = lastRankings[ranking.tournamentId]

                        logger.debug {
                            "onCompareRankings: $ranking -> $lastRanking"
                        }

                        // Podium entries (1 to 3) count as lost when the fresh rank is worse or
                        // absent. For example, cached 2 and fresh 3 gives 3 > 2, and a missing
                        // fresh entry falls back to 4 > 2. Other cached entries were kept only
                        // because they were in the top ten, so they count as lost unless the fresh
                        // entry still has enteredTopTen. A move from 2 to 1 emits nothing.
                        val shouldRefresh = when (ranking.rank) {
                            1, 2, 3 -> (lastRanking?.rank ?: 4) > ranking.rank
                            else -> lastRanking?.enteredTopTen != true
                        }

                        if (shouldRefresh) rankingChanged.add(ranking)
                    }

                    rankingChanged.forEach { rankingLost ->
                        logger.debug { "onRankingLost: $rankingLost" }

                        // The cached entry is sent, so its rank is the position the actor lost.
                        send(rankingLost)
                    }

                    // Cache rankings
                    currentRankings.clear()
                    // The cache is replaced wholesale, so a tournament that loadRankings dropped
                    // is no longer tracked.
                    currentRankings.addAll(lastRankings.values)

                    // Wait for next ranking fetch
                    withTimeoutOrNull(60.seconds) {
                        // Returns early once the active match flow yields a match with a
                        // tournament id. Otherwise the wait times out and the loop runs again
                        // after 60 seconds.
                        matchManager.activeMatch.firstOrNull { it.tournamentId != null }
                    }
                }
            }
        }
    }

    private fun startedAndJoinedTournaments(actorUserId: String): Flow<List<Tournament>> {
        return observeTournaments { it.isScheduleStarted() && it.hasJoined(actorUserId) }
    }

    /**
     * Results are keyed by their id, which equals the tournament id because the tournament is
     * looked up by it.
     */
    private suspend fun loadRankings(tournaments: List<Tournament>, actor: User): Map<String, TournamentRankLost> {
        return fetchRankings(tournaments, actor).mapNotNull {
            // Each query is limited to the actor's id, so the first entry is taken as the actor's
            // ranking.
            val tournamentRanking = it.rankings.firstOrNull()
            val tournament = tournaments.find { t -> t.tournamentId == it.id }

            if (tournamentRanking != null && tournament != null) {
                // A result is dropped when no game package is found, just as when it has no
                // ranking or no matching tournament.
                gamePackageManager.gamePackage(tournament.gameId)?.let { gamePackage ->
                    val rank = tournamentRanking.rank
                    val enteredTopTen = tournament.enteredTopTen(rank)

                    when {
                        // Only podium or top-ten ranks are cached, since only those can be lost.
                        // For example, rank 7 without enteredTopTen yields null.
                        rank <= 3 || enteredTopTen -> it.id!! to TournamentRankLost(
                            tournament = tournament,
                            rank = rank,
                            enteredTopTen = enteredTopTen,
                            gamePackage = gamePackage,
                        )

                        else -> null
                    }
                }
            } else {
                null
            }
        }.toMap()
    }

    private suspend fun fetchRankings(tournaments: List<Tournament>, actor: User): List<RankingsResult> {
        val userIds = listOf(actor.userId)
        // Builds one query per tournament, each scored in that tournament's context.
        val queries = tournaments.map { tournament ->
            RankingsQuery.Map(
                id = tournament.tournamentId,
                type = RankingType.Tournament,
                scoring = ScoringQuery.tournamentContext(
                    tournamentId = tournament.tournamentId,
                    gameId = tournament.gameId,
                ),
                userIds = userIds,
            )
        }

        return rankingManager.rankings(queries)
    }
}
