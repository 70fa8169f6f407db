package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding

import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector that filters only Ticket holdings before forwarding to the downstream collector.
 */
class TicketHoldingCollector<T>(
    private val collector: FlowCollector<Holding>,
) : FlowCollector<Holding> {
    override suspend fun emit(value: Holding) {
        // Holdings with any other asset are dropped; Ticket holdings keep their upstream order.
        if (value.asset == Asset.Ticket) {
            collector.emit(value)
        }
    }
}
