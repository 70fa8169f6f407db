/*
 * Streams batches for one tournament by passing the polling interval, five seconds by default, to
 * the repository and dropping null emissions.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class PollTournamentBatchUseCase(
    private val tournamentRepository: TournamentRepository,
) {
    private val logger: Logger = EloLogger()
    operator fun invoke(
        tournament: Tournament,
        interval: Duration = 5.seconds,
    ): Flow<TournamentBatch> {
        logger.debug { "invoke: interval=$interval" }
        // Because of filterNotNull, a poll that yields null emits nothing, and collectors keep the
        // last batch they received until a non-null one arrives.
        return tournamentRepository
            .streamTournamentBatch(tournament.tournamentId, interval = interval)
            .filterNotNull()
    }
}
