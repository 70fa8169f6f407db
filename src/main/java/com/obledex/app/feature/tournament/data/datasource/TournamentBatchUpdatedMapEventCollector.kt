/*
 * Emits the data payload of each session event downstream and drops the event wrapper, passing
 * null data on as it is.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.FlowCollector

class TournamentBatchUpdatedMapEventCollector(private val collector: FlowCollector<Any?>) :
    FlowCollector<Event> {
    override suspend fun emit(value: Event) {
        collector.emit(value.data)
    }
}
