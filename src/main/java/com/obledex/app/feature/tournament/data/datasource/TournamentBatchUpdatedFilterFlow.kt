/*
 * Cold flow that, on each collect, sends every upstream value through a tournament-id filter
 * before it reaches the downstream collector.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TournamentBatchUpdatedFilterFlow(
    private val upstream: Flow<Any?>,
    private val tournamentId: String?
) : Flow<RemoteTournamentApi.TournamentBatchUpdatedData> {
    override suspend fun collect(collector: FlowCollector<RemoteTournamentApi.TournamentBatchUpdatedData>) {
        // Every upstream value must be a batch update, because the filter casts without checking.
        upstream.collect(
            TournamentBatchUpdatedFilterCollector(
                collector,
                tournamentId
            )
        )
    }
}
