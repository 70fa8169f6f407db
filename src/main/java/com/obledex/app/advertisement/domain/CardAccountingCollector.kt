/*
 * Hands each card accounting state from a flow to the bloc's onCardAccounting handler, in emission
 * order.
 */
package com.obledex.app.advertisement.domain

import kotlinx.coroutines.flow.FlowCollector

internal class CardAccountingCollector(
    private val bloc: AdvertisementBloc
) : FlowCollector<CardAccountingState> {

    override suspend fun emit(state: CardAccountingState) {
        bloc.onCardAccounting(state)
    }
}
