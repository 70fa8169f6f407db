/*
 * Passes on only the batch updates for one tournament, or every batch update when no id is given.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.FlowCollector

class TournamentBatchUpdatedFilterCollector(
    private val collector: FlowCollector<RemoteTournamentApi.TournamentBatchUpdatedData>,
    private val tournamentId: String?
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any other value, null included, makes this cast throw instead of being skipped.
        val batchEvent = value as RemoteTournamentApi.TournamentBatchUpdatedData
        // A null tournament id lets every batch update through
        if (tournamentId == null || batchEvent.batch.tournamentId == tournamentId) {
            collector.emit(batchEvent)
        }
    }
}
