/*
 * Wraps a flow of advertisement states so that each collection receives only its Accounting
 * states, through a new AccountingFilterCollector.
 */
package com.obledex.app.advertisement.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountingStateFlow internal constructor(
    private val source: Flow<AdvertisementState>
) : Flow<AdvertisementState> {

    override suspend fun collect(collector: FlowCollector<AdvertisementState>) {
        source.collect(AccountingFilterCollector(collector))
    }
}
