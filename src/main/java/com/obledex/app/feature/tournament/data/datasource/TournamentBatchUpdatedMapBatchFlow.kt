/*
 * Cold flow that turns a stream of batch updates into a stream of their batches, and nothing
 * upstream runs until collect is called.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TournamentBatchUpdatedMapBatchFlow(private val upstream: Flow<RemoteTournamentApi.TournamentBatchUpdatedData>) :
    Flow<TournamentBatch> {
    override suspend fun collect(collector: FlowCollector<TournamentBatch>) {
        upstream.collect(TournamentBatchUpdatedMapBatchCollector(collector))
    }
}
