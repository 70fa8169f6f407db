/*
 * Feeds every card accounting state into the bloc and then calls onFinished.
 */
package com.obledex.app.advertisement.domain

import kotlinx.coroutines.flow.Flow

internal suspend fun collectCardAccounting(
    cardAccountingFlow: Flow<CardAccountingState>,
    onFinished: () -> Unit,
    bloc: AdvertisementBloc
) {
    cardAccountingFlow.collect(CardAccountingCollector(bloc))
    // This is reached only when the flow completes normally, not when it throws or is cancelled.
    onFinished()
}
