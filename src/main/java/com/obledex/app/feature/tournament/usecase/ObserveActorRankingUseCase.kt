/*
 * Streams the acting user's leaderboard entry for one tournament, or null when the ranking lookup
 * returns none. The single tournament value is fed to `repeatWhen` twice: once with finished
 * matches of the same tournament, once with a timer. Each value that reaches `map` fetches the
 * ranking from `RankingManager`. Equal consecutive results are dropped before the entry is built
 * with the on-fire flag from `ScoringManager`. Collection of this chain runs inside
 * `launchWhenResumed` with the application lifecycle.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.launchWhenResumed
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.coroutines.repeatWhen
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.extensions.tournamentRanking
import com.obledex.app.feature.tournament.util.onFire
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class ObserveActorRankingUseCase(
    private val rankingManager: RankingManager,
    private val matchManager: MatchManager,
    private val scoringManager: ScoringManager,
    private val applicationLifecycle: ApplicationLifecycle
) {
    private val logger = EloLogger()

    operator fun invoke(
        actorUser: User,
        tournament: Tournament,
        interval: Duration = 1.toDuration(DurationUnit.MINUTES)
    ): Flow<TournamentLeaderboardEntry?> = flowOf(tournament)
        // Refresh whenever a match of this tournament has finished
        .repeatWhen(
            matchManager.activeMatch.filter {
                // Only matches whose `tournamentId` equals this tournament's and that are
                // `finished` pass; other tournaments and running matches are ignored.
                it.tournamentId == tournament.tournamentId && it.finished
            }
        )
        // Refresh periodically
        .repeatWhen(
            flow {
                // The first tick comes one full interval after this flow starts, not at once; with
                // the default one minute, ticks follow at 1, 2, 3 minutes until cancellation.
                delay(interval)
                while (true) {
                    emit(Unit)
                    delay(interval)
                }
            }
        )
        .map {
            logger.debug { "fetching actor ranking" }
            // Every trigger performs a fetch; `distinctUntilChanged` then discards a result equal
            // to the previous one, so an unchanged ranking does not rebuild the entry.
            rankingManager.tournamentRanking(tournament, actorUser.userId)
        }
        .distinctUntilChanged()
        .map { leaderboardEntry ->
            leaderboardEntry?.let {
                val hasTeamMembers = listOf(actorUser.userId)
                val tournamentOnFire = scoringManager.onFire(tournament, hasTeamMembers)
                // A null fetch result stays null downstream. A user missing from the on-fire map
                // counts as false, and `team` is always null here.
                TournamentLeaderboardEntry(
                    userId = actorUser.userId,
                    user = actorUser,
                    team = null,
                    ranking = it.rank,
                    score = it.points,
                    onFire = tournamentOnFire[actorUser.userId] ?: false
                )
            }
        }
        .let { entries ->
            channelFlow {
                launchWhenResumed(applicationLifecycle) {
                    // `trySend` does not suspend; a value is dropped when the channel cannot take
                    // it at that moment.
                    entries.collect { trySend(it) }
                }
            }
        }
}
