/*
 * Cold flow that, on each collect, drops every upstream value that is not a batch update, though
 * its output is still typed as Any.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TournamentBatchUpdatedFilterIsInstanceFlow(
    private val upstream: Flow<Any?>
) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect(TournamentBatchUpdatedFilterIsInstanceCollector(collector))
    }
}
