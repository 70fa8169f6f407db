/*
 * Streams tournament batch updates by merging batches pushed by the repository with batches
 * fetched on a timer. invoke builds both sources and runs each in its own coroutine inside a
 * channelFlow, then drops consecutive equal batches. Polling waits for the tournament start, then
 * fetches on every interval until the end date. A null batchId means any pushed batch is accepted
 * and polling asks for the current batch.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class PollTournamentBatchUseCase(
    private val tournamentRepository: TournamentRepository
) {
    private val logger: Logger = EloLogger()

    operator fun invoke(tournament: Tournament, batchId: String? = null, interval: Duration = 5.seconds): Flow<TournamentBatch> {
        logger.debug { "invoke: batchId=$batchId; interval=$interval" }

        val batchUpdatedFlow = tournamentRepository.observeTournamentBatchUpdated(tournament.tournamentId)
            .filter { batchId == null || it.batchId == batchId }

        val batchUpdatedPollingFlow = poll(
            tournament = tournament,
            batchId = batchId,
            interval = interval
        )

        // Merge pushed updates with polled results
        return channelFlow {
            // Separate coroutines keep either source from blocking the other; the merged flow
            // completes only after both finish, and distinctUntilChanged drops a polled batch
            // equal to the one just pushed.
            launch { batchUpdatedFlow.collect { send(it) } }
            launch { batchUpdatedPollingFlow.collect { send(it) } }
        }.distinctUntilChanged()
    }

    private fun poll(tournament: Tournament, batchId: String?, interval: Duration): Flow<TournamentBatch> = flow {
        // Wait until the tournament has started before polling
        val waitTime = (tournament.startDate.time - EloClock.currentTimeMillis()).milliseconds
        // A tournament that started 2 s ago gives -2000 ms, coerced to 0, so polling starts at
        // once.
        delay(waitTime.coerceAtLeast(0.milliseconds))
        // The end check runs before each fetch, so a tournament already over yields nothing from
        // polling.
        while (EloClock.currentTimeMillis() < tournament.endDate.time) {
            val batch = if (batchId == null) {
                tournamentRepository.getCurrentTournamentBatch(tournament.tournamentId)
            } else {
                tournamentRepository.getTournamentBatch(batchId)
            }

            // A null fetch is skipped and polling continues after the delay.
            batch?.let { emit(it) }

            delay(interval)
        }
    }
}
