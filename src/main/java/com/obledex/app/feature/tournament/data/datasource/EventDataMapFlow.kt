/*
 * Turns a flow of Event into a flow of their data payloads by collecting upstream through an
 * EventDataMapCollector that wraps the caller's collector.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EventDataMapFlow(
    private val upstream: Flow<Event>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(EventDataMapCollector(collector))
    }
}
