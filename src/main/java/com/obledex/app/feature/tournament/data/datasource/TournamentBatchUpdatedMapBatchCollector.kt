/*
 * Unwraps each batch update to the batch it carries and emits that batch downstream, one for one,
 * with no filtering.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import kotlinx.coroutines.flow.FlowCollector

class TournamentBatchUpdatedMapBatchCollector(private val collector: FlowCollector<TournamentBatch>) :
    FlowCollector<RemoteTournamentApi.TournamentBatchUpdatedData> {
    override suspend fun emit(value: RemoteTournamentApi.TournamentBatchUpdatedData) {
        collector.emit(value.batch)
    }
}
