/*
 * Wraps a BatchData flow so that collecting it runs the upstream with the not-null batch collector
 * in between.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The mapNotNull step of [TournamentStore.streamTournamentBatch]: emits only present batches. */
class StreamTournamentBatchMapNotNullFlow(
    private val upstream: Flow<BatchData>,
) : Flow<TournamentBatch> {
    override suspend fun collect(collector: FlowCollector<TournamentBatch>) {
        // Each collect call collects the upstream again through a fresh collector.
        upstream.collect(StreamTournamentBatchMapNotNullCollector(collector))
    }
}
