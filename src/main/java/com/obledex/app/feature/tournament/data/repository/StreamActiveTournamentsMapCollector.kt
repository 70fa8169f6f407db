/*
 * Turns each batch of active remote tournaments into local Tournament models for the downstream
 * collector, silently dropping any the converter returns null for.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.core.application.actorUser
import com.obledex.app.feature.tournament.domain.models.Tournament
import kotlinx.coroutines.flow.FlowCollector

internal class StreamActiveTournamentsMapCollector(
    private val collector: FlowCollector<List<Tournament>>,
    private val store: TournamentStore,
) : FlowCollector<ActiveTournamentsStoreData> {
    override suspend fun emit(value: ActiveTournamentsStoreData) {
        // The acting user is resolved on every batch, so conversion uses whoever is acting when
        // that batch arrives.
        val user = actorUser(store.actorManager)
        collector.emit(
            value.tournaments
                .mapNotNull { store.tournamentConverter.fromRemoteToLocal(it, user.userId) },
        )
    }
}
