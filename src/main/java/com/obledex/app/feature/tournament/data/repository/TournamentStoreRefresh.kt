/*
 * Starts one concurrent fresh fetch of the TournamentProgress key for each active tournament. The
 * enclosing coroutineScope returns only after every fetch completes, and a failure in any fetch
 * cancels the others and propagates.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.mobilenativefoundation.store.store5.impl.extensions.fresh

internal suspend fun TournamentStore.fetchFreshTournaments(
    activeTournaments: Collection<RemoteTournament>,
): List<Deferred<Any>> = coroutineScope {
    activeTournaments.map { tournament ->
        async {
            store.fresh(TournamentStoreKey.TournamentProgress(tournament.tournamentId))
        }
    }
}
