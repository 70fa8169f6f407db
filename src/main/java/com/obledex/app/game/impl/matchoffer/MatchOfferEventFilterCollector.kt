/*
 * Passes downstream, unchanged, only events named MatchOfferCreated, MatchOfferUpdated or
 * MatchOfferDeleted, and drops all others.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.FlowCollector

internal class MatchOfferEventFilterCollector(
    private val downstream: FlowCollector<Event>,
) : FlowCollector<Event> {
    override suspend fun emit(value: Event) {
        // Names must match exactly, including case.
        if (value.name == "MatchOfferCreated" ||
            value.name == "MatchOfferUpdated" ||
            value.name == "MatchOfferDeleted"
        ) {
            downstream.emit(value)
        }
    }
}
