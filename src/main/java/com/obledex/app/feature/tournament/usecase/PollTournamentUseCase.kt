/*
 * Merges pushed tournament updates with periodic re-fetching into one stream of Tournament values.
 * Both sources are collected concurrently, repeats are dropped unless the clock crossed the start
 * date or changed isFinished, and the stream ends after the first finished tournament.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class PollTournamentUseCase(
    private val tournamentRepository: TournamentRepository,
)  {

    private val logger = EloLogger()

    operator fun invoke(
        tournamentId: String,
        interval: Duration = 15.seconds
    ): Flow<Tournament> {

        val updatedTournament = tournamentRepository.observeTournamentUpdated(tournamentId)
        val pollTournament = poll(tournamentId, interval)

        // Captured by the returned flow, so it is set when invoke runs and is shared by every
        // collector of that flow.
        var lastNow = EloClock.now()
        return channelFlow {

            // Both sources run as concurrent children; the channelFlow completes only when both
            // finish or collection is cancelled.
            launch {
                updatedTournament.collect {
                    send(it)
                }
            }

            launch {
                pollTournament.collect {
                    send(it)
                }
            }
        }
            .distinctUntilChanged { old, new ->
                val now = EloClock.now()

                // Startdatum mit aktuellem Zeitpunkt vergleichen
                val startDateWasInPast = lastNow.epochMillis >= old.startDate.time
                val startDateNowInPast = now.epochMillis >= new.startDate.time

                // isFinished logisch vergleichen
                val finishedChangedLogically = (old.isFinished(lastNow) != new.isFinished(now))

                // Returning true drops new. Equal tournaments still pass when time crossed a
                // boundary: with startDate 1000, lastNow 900 and now 1100, the start checks flip
                // from false to true, so new is emitted.
                val noChanges = old == new && !finishedChangedLogically && (startDateWasInPast == startDateNowInPast)
                lastNow = now
                logger.debug { "pollTournament: changed=${!noChanges}" }
                noChanges
            }
            .transformWhile {
                emit(it)
                // The finished tournament is emitted first; returning false then ends the flow and
                // cancels both producers.
                !it.finished
            }

    }

    private fun poll(tournamentId: String, interval: Duration): Flow<Tournament> = flow {
        // A null result ends only the polling source; the update stream keeps running.
        var tournament = tournamentRepository.getTournament(tournamentId) ?: return@flow
        emit(tournament)

        while (true) {
            val now = EloClock.now().epochMillis
            // Waits the shorter of interval and time to the next boundary: with a 15 s interval
            // and start 4000 ms away, the delay is 4000 ms.
            val delayMs = when {
                now < tournament.startDate.time -> {
                    minOf(interval.inWholeMilliseconds, tournament.startDate.time - now)
                }
                now < tournament.endDate.time -> {
                    minOf(interval.inWholeMilliseconds, tournament.endDate.time - now)
                }
                else -> {
                    interval.inWholeMilliseconds
                }
            }
            logger.debug { "poll: delay $delayMs msecs"}
            delay(delayMs.milliseconds)

            tournament = tournamentRepository.getTournament(tournamentId) ?: return@flow
            emit(tournament)
        }
    }
}
