/*
 * Adapts an untyped flow into HoldingsData by passing every upstream value to a
 * StoreHoldingsMapCollector wrapping the downstream collector.
 */
package com.obledex.app.billing.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StoreHoldingsMapFlow(
    private val flow: Flow<Any>
) : Flow<ProductStoreData.HoldingsData> {
    override suspend fun collect(collector: FlowCollector<ProductStoreData.HoldingsData>) {
        flow.collect(StoreHoldingsMapCollector(collector))
    }
}
