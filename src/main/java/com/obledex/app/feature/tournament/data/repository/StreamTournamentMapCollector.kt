/*
 * Converts each Store5 read response holding a remote tournament into a single local Tournament
 * for the downstream collector, using the acting user's id.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.core.application.actorUser
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament
import com.obledex.app.feature.tournament.domain.models.Tournament
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class StreamTournamentMapCollector(
    private val collector: FlowCollector<Tournament>,
    private val store: TournamentStore,
) : FlowCollector<StoreReadResponse<Any>> {
    override suspend fun emit(value: StoreReadResponse<Any>) {
        // The acting user is resolved on each response rather than once.
        val user = actorUser(store.actorManager)
        collector.emit(
            requireNotNull(
                store.tournamentConverter.fromRemoteToLocal(
                    (value.requireData() as RemoteTournament),
                    user.userId,
                ),
            ),
        )
    }
}
