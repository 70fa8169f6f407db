/*
 * Maps each advertisement state to its ad-free expiry in epoch millis, passing 0 for any
 * non-AdFree state.
 */
package com.obledex.app.ui.main

import com.obledex.app.advertisement.domain.AdvertisementState
import kotlinx.coroutines.flow.FlowCollector

class AdFreeUntilCollector(private val collector: FlowCollector<Long>) :
    FlowCollector<AdvertisementState> {
    override suspend fun emit(value: AdvertisementState) {
        // Each state is forwarded once, so leaving AdFree sends 0 downstream.
        collector.emit((value as? AdvertisementState.AdFree)?.until ?: 0L)
    }
}
