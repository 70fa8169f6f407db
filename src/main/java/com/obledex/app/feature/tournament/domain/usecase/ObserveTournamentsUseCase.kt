/*
 * Exposes the repository's active tournaments, read in cached mode, as a flow filtered by a
 * caller-supplied predicate.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ObserveTournamentsUseCase(
    private val tournamentRepository: TournamentRepository,
) {
    private val logger: Logger = EloLogger()
    operator fun invoke(
        marker: Marker? = null,
        filter: (Tournament) -> Boolean,
    ): Flow<List<Tournament>> {
        val flow: Flow<List<Tournament>> =
            tournamentRepository.streamActiveTournaments(FetchMode.Cached)
        // Each list the repository emits is filtered again in full, so a tournament can appear or
        // drop out between emissions, and an empty list passes through as empty.
        return flow.map { tournaments ->
            tournaments.filter { tournament -> filter(tournament) }
        }
    }
}
