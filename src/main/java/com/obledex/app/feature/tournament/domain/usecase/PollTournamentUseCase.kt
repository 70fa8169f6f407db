/*
 * Streams one tournament from the repository at the given interval and ends the flow after the
 * first finished tournament has been emitted.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformWhile

class PollTournamentUseCase(private val tournamentRepository: TournamentRepository) {
    private val logger: Logger = EloLogger()

    operator fun invoke(tournamentId: String, interval: Duration = 60.seconds): Flow<Tournament> {
        return tournamentRepository.streamTournament(
            tournamentId,
            interval = interval
        ).transformWhile {
            // The item is emitted before the check, so the finished tournament itself reaches
            // collectors. Returning false then completes the flow, while unfinished items keep it
            // running.
            emit(it)
            !it.finished
        }
    }
}
