/*
 * Cold flow that maps session events to their data on each collect, and because the output is
 * untyped, any type check has to come after it.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TournamentBatchUpdatedMapEventFlow(private val upstream: Flow<Event>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(TournamentBatchUpdatedMapEventCollector(collector))
    }
}
