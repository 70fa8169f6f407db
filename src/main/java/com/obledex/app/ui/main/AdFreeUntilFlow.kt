package com.obledex.app.ui.main

import com.obledex.app.advertisement.domain.AdvertisementState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The ad-free expiry in epoch millis following [upstream], or 0 when not ad-free. */
internal class AdFreeUntilFlow(
    private val upstream: Flow<AdvertisementState>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        // Every upstream state is forwarded as exactly one Long, in the same order.
        upstream.collect(AdFreeUntilCollector(collector))
    }
}
