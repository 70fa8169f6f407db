/*
 * Forwards an event's payload downstream only when it is match offer event data.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.session.api.Event
import com.obledex.app.game.impl.matchoffer.MatchOfferBackendApi.MatchOfferEventData
import kotlinx.coroutines.flow.FlowCollector

internal class MatchOfferEventDataMapper(
    private val downstream: FlowCollector<MatchOfferEventData>,
) : FlowCollector<Event> {
    override suspend fun emit(value: Event) {
        // The as? cast yields null for any other payload type and for a null payload, so those
        // events are dropped.
        val eventData = value.data as? MatchOfferEventData
        if (eventData != null) {
            downstream.emit(eventData)
        }
    }
}
