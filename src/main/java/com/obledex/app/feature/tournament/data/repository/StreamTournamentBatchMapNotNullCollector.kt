/*
 * Sits between a BatchData flow and a TournamentBatch collector, and a null batch produces no
 * emission at all, so downstream may see fewer values than upstream.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import kotlinx.coroutines.flow.FlowCollector

/** Collector of [StreamTournamentBatchMapNotNullFlow]; skips data without a batch. */
class StreamTournamentBatchMapNotNullCollector(
    private val collector: FlowCollector<TournamentBatch>,
) : FlowCollector<BatchData> {
    override suspend fun emit(value: BatchData) {
        value.batch?.let { collector.emit(it) }
    }
}
