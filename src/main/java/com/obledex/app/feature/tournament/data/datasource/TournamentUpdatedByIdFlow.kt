/*
 * A Flow of TournamentUpdatedData that collects its upstream through a
 * TournamentIdFilterCollector, which is given the downstream collector and tournamentId.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TournamentUpdatedByIdFlow(
    private val upstream: Flow<Any?>,
    private val tournamentId: String
) : Flow<RemoteTournamentApi.TournamentUpdatedData> {
    override suspend fun collect(collector: FlowCollector<RemoteTournamentApi.TournamentUpdatedData>) {
        // Each collect call builds its own filter collector with the same id.
        upstream.collect(TournamentIdFilterCollector(collector, tournamentId))
    }
}
