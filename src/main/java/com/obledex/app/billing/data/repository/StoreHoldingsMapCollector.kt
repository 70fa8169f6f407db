package com.obledex.app.billing.data.repository

import org.mobilenativefoundation.store.store5.StoreReadResponse
import kotlinx.coroutines.flow.FlowCollector

class StoreHoldingsMapCollector(
    private val collector: FlowCollector<ProductStoreData.HoldingsData>
) : FlowCollector<Any> {
    // Emits the holdings data held by the store response, or empty holdings when it holds none.
    override suspend fun emit(value: Any) {
        val data = (value as StoreReadResponse<*>).dataOrNull() as? ProductStoreData.HoldingsData
        collector.emit(data ?: ProductStoreData.HoldingsData(emptyList()))
    }
}
