/*
 * Pulls the ad-free expiry out of each emitted list of holdings and forwards it downstream.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding
import kotlinx.coroutines.flow.FlowCollector

class AdFreeUntilCollector internal constructor(
    private val collector: FlowCollector<Long>
) : FlowCollector<List<Holding>> {

    override suspend fun emit(value: List<Holding>) {
        // Only the first holding with the AdFree asset counts, so an empty list or one without
        // such a holding emits nothing.
        val adFreeUntil = value.firstOrNull { it.asset == Asset.AdFree }
            ?.let { it.adFreeUntil() }
        if (adFreeUntil != null) {
            collector.emit(adFreeUntil)
        }
    }
}
