package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

/** The map step of [TournamentStore.streamTournamentBatch]: each store response becomes its batch, or null. */
class StreamTournamentBatchMapFlow(
    private val upstream: Flow<StoreReadResponse<*>>,
) : Flow<TournamentBatch?> {
    /**
     * Each call to collect starts a new upstream collection, so no state is shared between
     * collectors.
     */
    override suspend fun collect(collector: FlowCollector<TournamentBatch?>) {
        upstream.collect(StreamTournamentBatchMapCollector(collector))
    }
}
