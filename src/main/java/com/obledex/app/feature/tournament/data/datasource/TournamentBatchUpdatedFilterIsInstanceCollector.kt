/*
 * Forwards only batch-update values and silently drops everything else, null included.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.FlowCollector

class TournamentBatchUpdatedFilterIsInstanceCollector(private val collector: FlowCollector<Any>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is RemoteTournamentApi.TournamentBatchUpdatedData) {
            // The smart cast lets the value pass to a collector of non-null Any.
            collector.emit(value)
        }
    }
}
