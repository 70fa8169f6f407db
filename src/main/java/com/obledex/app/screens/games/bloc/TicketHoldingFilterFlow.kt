package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.domain.models.Holding

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow that filters only Ticket holdings from the upstream flow.
 */
class TicketHoldingFilterFlow(
    private val upstream: Flow<Holding>,
) : Flow<Holding> {
    override suspend fun collect(collector: FlowCollector<Holding>) {
        // Each collect call collects upstream anew through its own TicketHoldingCollector.
        upstream.collect(TicketHoldingCollector<Holding>(collector))
    }
}
