/*
 * Produces a stream of tournament progress by merging progress updates observed from the
 * repository with progress fetched on a fixed interval. The polling side sleeps until the
 * tournament start, then fetches repeatedly until its end time passes. Both sources feed one
 * channel-backed flow, and consecutive equal values are dropped. Polling does not begin until the
 * returned flow is collected.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class PollTournamentProgressUseCase(
    private val tournamentRepository: TournamentRepository
) {
    private val logger: Logger = EloLogger()

    operator fun invoke(
        tournament: Tournament,
        interval: Duration = 60.seconds
    ): Flow<TournamentProgress> {
        val progressUpdates = tournamentRepository.observeTournamentProgressUpdated(
            tournament.tournamentId
        )
        val polledProgress = poll(
            tournament = tournament,
            interval = interval
        )

        // Each source is collected in its own child coroutine, so a poll delay never holds back
        // observed updates, and the merged flow completes only after both sources finish.
        return channelFlow {
            launch {
                progressUpdates.collect { progress -> send(progress) }
            }

            launch {
                polledProgress.collect { progress -> send(progress) }
            }
        }.distinctUntilChanged()
    }

    private fun poll(
        tournament: Tournament,
        interval: Duration
    ): Flow<TournamentProgress> = flow {
        // Wait until the tournament starts before polling.
        val timeUntilStart = max(0L, tournament.startDate.time - EloClock.currentTimeMillis())
        // A start 5000 ms away gives a 5000 ms delay, while a past start clamps to 0, so polling
        // begins at once.
        delay(timeUntilStart.milliseconds)
        while (EloClock.currentTimeMillis() < tournament.endDate.time) {
            val progressOp = tournamentRepository.getTournamentProgress(
                tournamentId = tournament.tournamentId
            )
            // A null result emits nothing but still waits one interval before the next fetch.
            progressOp?.also {
                emit(it)
            }
            delay(interval)
        }
    }
}
