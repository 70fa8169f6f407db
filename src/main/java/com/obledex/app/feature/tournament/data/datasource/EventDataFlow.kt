/*
 * A cold Flow that pipes its upstream through an EventDataCollector each time it is collected.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EventDataFlow(
    private val upstream: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // A new adapter is created for each collect call, so separate collectors never share one.
        upstream.collect(EventDataCollector<Any>(collector))
    }
}
