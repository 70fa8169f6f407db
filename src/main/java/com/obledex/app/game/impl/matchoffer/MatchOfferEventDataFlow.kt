/*
 * Narrows session events to their match offer payloads by collecting upstream through a mapper
 * that forwards only matching data.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.session.api.Event
import com.obledex.app.game.impl.matchoffer.MatchOfferBackendApi.MatchOfferEventData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MatchOfferEventDataFlow(
    private val upstream: Flow<Event>,
) : Flow<MatchOfferEventData> {
    override suspend fun collect(collector: FlowCollector<MatchOfferEventData>) {
        // Each call to collect collects upstream anew.
        upstream.collect(
            MatchOfferEventDataMapper(
                downstream = collector,
            )
        )
    }
}
