package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.tournament.domain.models.Tournament

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

/**
 * Emits tournament-level updates:
 * - every tournament event when no tournamentId is given
 * - the finished state of a single tournament once its end date has passed
 */
private class TournamentUpdateFlow(
    private val tournamentId: String?,
    private val repository: FakeTournamentRepository,
) : kotlinx.coroutines.flow.Flow<Tournament> {

    override suspend fun collect(collector: FlowCollector<Tournament>) {
        if (tournamentId == null) {
            // List-level: forward every tournament event
            repository.tournamentEventChannel.collect { collector.emit(it) }
        } else {
            // Single tournament mode:
            // 1. Find tournament. If not found, stop.
            // 2. Wait until endDate, then a further 10s.
            // 3. Mark as finished internally and emit the update.
            val tournament = repository.mutex.withLock {
                // An unknown id completes the flow without emitting anything.
                repository.tournaments().find { it.tournamentId == tournamentId }
            } ?: return

            val endTime = tournament.endDate.epochMillis
            val now = EloClock.currentTimeMillis()

            // A non-positive delay returns at once, so a tournament already past its end date
            // waits only the extra 10 seconds.
            delay(endTime - now)
            delay(10.seconds)

            // Time to finish it
            repository.mutex.withLock {
                // Looked up again because the list may have changed during the wait; if it is gone
                // or withFinished gives null, the flow ends without emitting.
                val current = repository.tournaments().find { it.tournamentId == tournamentId } ?: return@withLock
                val finished = current.withFinished(true) ?: return@withLock
                
                // Replace in the repository's _tournaments list
                repository._tournaments?.removeAll { it.tournamentId == tournamentId }
                repository._tournaments?.add(finished)
                
                // Single-tournament mode emits at most once, then the flow completes.
                collector.emit(finished)
            }
        }
    }
}
