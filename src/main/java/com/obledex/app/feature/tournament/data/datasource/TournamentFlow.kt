/*
 * Wraps the upstream as a Flow of RemoteTournament by routing it through a TournamentCollector.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TournamentFlow(
    private val upstream: Flow<Any?>
) : Flow<RemoteTournament> {
    override suspend fun collect(collector: FlowCollector<RemoteTournament>) {
        // The upstream has to emit only TournamentUpdatedData values, or collection fails at the
        // cast.
        upstream.collect(TournamentCollector<Any>(collector))
    }
}
