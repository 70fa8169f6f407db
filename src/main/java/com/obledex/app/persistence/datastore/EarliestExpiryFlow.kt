/*
 * Narrows an entity stream to strictly decreasing expiry times, emitting each new minimum.
 */
package com.obledex.app.persistence.datastore

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EarliestExpiryFlow(
    private val upstream: Flow<TheEntity>,
    private val timeout: Ref.LongRef,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        // Shares timeout, so a later collection starts from the earlier minimum.
        upstream.collect(
            EarliestExpiryCollector(collector, timeout)
        )
    }
}
