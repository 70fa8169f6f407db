/*
 * Turns a flow of holdings lists into a flow of ad-free expiry values. Each collection runs the
 * source through AdFreeUntilCollector, so lists without an AdFree holding produce no value.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.billing.domain.models.Holding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AdFreeUntilFlow internal constructor(
    private val source: Flow<List<Holding>>
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(AdFreeUntilCollector(collector))
    }
}
