/*
 * Adapts a collector of raw payloads so it can take Event values, passing on only each event's
 * data field.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.FlowCollector

internal class EventDataMapCollector(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Event> {
    override suspend fun emit(value: Event) {
        collector.emit(value.data)
    }
}
