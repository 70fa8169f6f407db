/*
 * Turns each Store read response into a domain Tournament. The value is cast to a response, its
 * data is converted using the current actor's user id, and the result is emitted to the wrapped
 * collector.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.core.application.actorUser
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament
import com.obledex.app.feature.tournament.domain.models.Tournament

import kotlinx.coroutines.flow.FlowCollector

import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class MappedTournamentCollector<T>(
    private val collector: FlowCollector<Tournament>,
    private val store: TournamentStore,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val response = value as StoreReadResponse<TournamentStoreData>
        val actor = store.actorManager.actorUser()

        // requireData throws for responses that carry no data, such as loading or error responses.
        val entity = store.tournamentConverter.fromRemoteToLocal(
            response.requireData() as RemoteTournament,
            actor.userId,
        )

        // A null conversion result throws here instead of being emitted.
        collector.emit(requireNotNull(entity))
    }
}
