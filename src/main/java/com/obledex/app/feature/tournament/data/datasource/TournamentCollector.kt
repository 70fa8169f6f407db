/*
 * Takes the tournament out of each TournamentUpdatedData value and emits it as a RemoteTournament.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament

import kotlinx.coroutines.flow.FlowCollector

class TournamentCollector<T>(
    private val downstream: FlowCollector<RemoteTournament>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any other value, or null, fails the cast and stops the collection.
        val tournament: RemoteTournament = (value as RemoteTournamentApi.TournamentUpdatedData).tournament
        downstream.emit(tournament)
    }
}
