/*
 * Strips the Event wrapper from each upstream value and passes only its data on to the downstream
 * collector.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.core.session.api.Event

import kotlinx.coroutines.flow.FlowCollector

class EventDataCollector<T>(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val data = (value as Event).data
        downstream.emit(data)
    }
}
