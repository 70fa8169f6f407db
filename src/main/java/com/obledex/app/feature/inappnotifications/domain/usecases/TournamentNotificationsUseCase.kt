/*
 * Watches for the acting user losing a good tournament rank and emits a notification each time,
 * but only while the app is resumed. It observes regular tournaments whose schedule has started
 * and that the user joined. For each list it loops: load the user's podium or top-ten rankings,
 * compare them with the previous pass's snapshot, send one notification per lost ranking, then
 * replace the snapshot. Passes are separated by a wait of up to 60 seconds, cut short when an
 * active tournament match appears. Leaderboard requests ask for fresh data at most once per 60
 * seconds, tracked in lastFetch.
 */
package com.obledex.app.feature.inappnotifications.domain.usecases

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.repeatWhenResumed
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.inappnotifications.domain.models.InAppNotification
import com.obledex.app.feature.inappnotifications.domain.models.TournamentRankLost
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.usecase.ObserveTournamentsUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentRankingsUseCase
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class TournamentNotificationsUseCase(
    private val actorManager: ActorManager,
    private val gamePackageManager: GamePackageRepository,
    private val applicationLifecycle: ApplicationLifecycle,
    private val observeTournaments: ObserveTournamentsUseCase,
    private val matchManager: MatchManager,
    private val tournamentRankings: TournamentRankingsUseCase,
    private val navigator: EloNavigation
) : InAppNotificationsUseCase {

    private val logger: Logger = EloLogger()

    override operator fun invoke(): Flow<Pair<InAppNotification, InAppNotification.Handler>> = channelFlow {
        val currentUser = actorManager.actorUser()

        // Snapshot from the previous pass. It is empty at first, so the first pass can emit
        // nothing. It lives outside repeatWhenResumed, so it carries over across resume cycles and
        // across new tournament lists.
        val rankingsAfterMatch = mutableListOf<TournamentRankLost>()

        repeatWhenResumed(applicationLifecycle) {

            startedAndJoinedTournaments(currentUser.userId)
                .collectLatest { tournaments ->

                    logger.debug { "onStartedAndJoinedTournaments: ${tournaments.joinToString()};" }

                    // An empty list leaves nothing to poll; collectLatest cancels the running loop
                    // whenever a new list arrives.
                    if (tournaments.isEmpty()) return@collectLatest
                    while (currentCoroutineContext().isActive) {
                        logger.debug { "loading rankings" }
                        val rankings = loadRankings(tournaments, currentUser)

                        // A snapshot entry is reported when its rank was lost. For a podium rank,
                        // the fresh rank must be worse, and a missing fresh entry counts as rank
                        // 4: after rank 2, a fresh rank of 5 is reported but a fresh rank of 1 is
                        // not. For other ranks, it is reported when the fresh entry is missing or
                        // no longer in the top ten.
                        rankingsAfterMatch.filter { after ->
                            // Tournaments no longer in the list have no fresh ranking to compare.
                            if (tournaments.none { it.tournamentId == after.tournamentId }) return@filter false
                            val currentRanking = rankings[after.tournamentId]

                            logger.debug { "onCompareRankings: $after -> $currentRanking" }

                            when {
                                // podium
                                after.rank in 1..3 -> (currentRanking?.rank ?: 4) > after.rank
                                // 4+ top 10
                                else -> currentRanking?.enteredTopTen != true
                            }
                        }.forEach {
                            logger.debug { "onRankingLost: $it" }

                            send(
                                Pair(
                                    it,
                                    handler
                                )
                            )
                        }
                        // Refresh snapshot for the next comparison
                        rankingsAfterMatch.clear()
                        // The new snapshot holds only podium or top-ten entries, because
                        // loadRankings drops all others.
                        rankingsAfterMatch.addAll(rankings.values)

                        // Wait up to 60 seconds for an active tournament match before reloading
                        withTimeoutOrNull(60.seconds) {
                            // The match found is discarded and only ends the wait early; on
                            // timeout the result is null and the loop reloads anyway.
                            matchManager.activeMatch.firstOrNull { it.tournamentId != null }
                        }
                    }
                }
        }
    }

    private suspend fun loadRankings(
        tournaments: List<Tournament>,
        actor: User
    ): Map<String, TournamentRankLost> {
        return fetchRankings(tournaments, actor).mapNotNull { (tournamentId, entry) ->
            tournaments.firstOrNull { it.tournamentId == tournamentId }?.let {
                // Tournaments whose game package lookup returns null are dropped from the result.
                gamePackageManager.gamePackage(it.gameId)?.let { gamePackage ->
                    entry.rank.let { rank ->
                        val enteredTopTen = it.enteredTopTen(rank)
                        // Ranks outside the podium and top ten map to null and are filtered out,
                        // so they never enter the snapshot.
                        if (rank <= 3 || enteredTopTen) {
                            tournamentId to TournamentRankLost(
                                it,
                                rank,
                                enteredTopTen,
                                gamePackage,
                                EloClock.currentTimeMillis()
                            )
                        } else null
                    }
                }
            }
        }.toMap()
    }

    // rate limit
    private var lastFetch: Long = 0L
    private suspend fun fetchRankings(
        tournaments: List<Tournament>,
        actor: User
    ): Map<String, LeaderboardEntry> {
        val now = EloClock.currentTimeMillis()
        // Fresh data is forced only when more than 60 seconds have passed since lastFetch, and
        // lastFetch then moves to now. For example, with lastFetch at 1000 ms, a call at 62000 ms
        // forces a refresh and sets lastFetch to 62000; a call at 90000 ms then does not force
        // one.
        val forceRefresh = (now - lastFetch).milliseconds.let {
            val result = it > 60.seconds
            if (result) lastFetch = now
            result
        }

        // Asks each tournament for the actor's entry only and keeps the first value returned;
        // tournaments with no entry are left out of the map.
        return tournaments.mapNotNull { tournament ->
            tournamentRankings(tournament, listOf(actor.userId), fresh = forceRefresh)
                .values
                .firstOrNull()
                ?.let { tournament.tournamentId to it }
        }.toMap()
    }

    /**
     * Narrows the observed tournaments to Regular ones whose schedule has started and that the
     * actor has joined.
     */
    private fun startedAndJoinedTournaments(actorUserId: String) = observeTournaments {
        it is Tournament.Regular &&
                it.isScheduleStarted() && it.hasJoined(actorUserId)
    }

    // Uses the default Handler behaviour
    private val handler = object : InAppNotification.Handler {}
}
