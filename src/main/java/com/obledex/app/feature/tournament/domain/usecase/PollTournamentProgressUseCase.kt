/*
 * Produces a flow of progress snapshots for one tournament. invoke hands off to the repository
 * stream at the given interval and drops nulls. poll builds its own flow instead: it first
 * suspends in awaitActorJoined until the actor has joined and the start time has passed. It then
 * fetches progress, emitting non-null results and waiting one interval between fetches, until the
 * end time passes or the coroutine stops being active.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import java.util.concurrent.TimeoutException
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

class PollTournamentProgressUseCase(private val tournamentRepository: TournamentRepository) {
    private val logger: Logger = EloLogger()

    /**
     * The default interval is 60 seconds, and filterNotNull means collectors only ever receive
     * non-null progress values.
     */
    operator fun invoke(tournamentId: String, interval: Duration = 60.seconds): Flow<TournamentProgress> {
        return tournamentRepository.streamTournamentProgress(
            tournamentId,
            interval = interval
        ).filterNotNull()
    }

    private fun poll(tournamentId: String, interval: Duration): Flow<TournamentProgress> = flow {
        val tournament = awaitActorJoined(tournamentId)

        // The refresh flag is false only for the first fetch and true for every fetch that follows
        // a delay.
        var refresh = false
        // The end time comes from the tournament captured before the loop, so a later change to
        // endDate is not seen here.
        while (currentCoroutineContext().isActive && EloClock.currentTimeMillis() < tournament.endDate.epochMillis) {
            tournamentRepository.getTournamentProgress(
                tournament.tournamentId,
                refresh
            )?.let {
                emit(it)
            }
            delay(interval)
            refresh = true
        }
    }

    /**
     * Suspends (via [delay]) until the tournament has [Tournament.actorJoined] == true and its start
     * time has passed. Returns the tournament at that point.
     *
     * Re-checks [currentCoroutineContext].isActive on each wake-up and throws [TimeoutException]
     * once the coroutine is no longer active.
     */
    private suspend fun awaitActorJoined(tournamentId: String): Tournament {
        if (!currentCoroutineContext().isActive) throw TimeoutException()
        var tournament = tournamentRepository.getTournament(tournamentId)
        while (true) {
            if (tournament?.actorJoined == true) {
                // Wait until the tournament starts
                delay(max(0L, tournament.startDate.epochMillis - EloClock.currentTimeMillis()).milliseconds)
                return tournament
            }
            // For example, a start 5 minutes away gives 300000 ms, while a start 10 s away, a past
            // start or a null tournament gives the 60000 ms floor.
            val pollDelay = (tournament?.startDate?.epochMillis
                ?.minus(EloClock.currentTimeMillis()) ?: 0L).let {
                // Delay until the tournament is meant to start or at least one minute
                max(
                    60 * 1000L, it
                )
            }.milliseconds
            delay(pollDelay)
            if (!currentCoroutineContext().isActive) throw TimeoutException()
            // The tournament is fetched again so that a join or a changed start date is seen on
            // the next pass.
            tournament = tournamentRepository.getTournament(tournamentId)
        }
    }
}
