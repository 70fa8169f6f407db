/*
 * Wraps an event flow so each collection routes upstream events through the name filter, yielding
 * only match offer created, updated and deleted events.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MatchOfferEventFilterFlow(
    private val upstream: Flow<Event>
) : Flow<Event> {
    override suspend fun collect(collector: FlowCollector<Event>) {
        upstream.collect(
            MatchOfferEventFilterCollector(
                downstream = collector
            )
        )
    }

}
