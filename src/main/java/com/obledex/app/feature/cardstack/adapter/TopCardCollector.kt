/*
 * Forwards the top card of each card stack state to a wrapped collector of nullable card models.
 */
package com.obledex.app.feature.cardstack.adapter

import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.components.cardstack.model.CardStackState
import kotlinx.coroutines.flow.FlowCollector

class TopCardCollector(
    private val collector: FlowCollector<CardModel?>,
) : FlowCollector<CardStackState> {
    override suspend fun emit(value: CardStackState) {
        // Every state emits, even when the top card has not changed.
        collector.emit(value.topCard)
    }
}
