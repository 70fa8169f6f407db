/*
 * Passes on only Accounting states from a flow of advertisement states to the wrapped collector
 * and drops every other state.
 */
package com.obledex.app.advertisement.domain

import kotlinx.coroutines.flow.FlowCollector

class AccountingFilterCollector internal constructor(
    private val collector: FlowCollector<AdvertisementState>
) : FlowCollector<AdvertisementState> {

    override suspend fun emit(value: AdvertisementState) {
        if (value is AdvertisementState.Accounting) {
            collector.emit(value)
        }
    }
}
