package com.obledex.app.billing.data.repository

import com.obledex.app.billing.domain.models.Holding
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

class StreamHoldingsMapCollector(
    private val collector: FlowCollector<List<Holding>>
) : FlowCollector<Any> {
    // Emits the holdings held by the store response, or an empty list when it holds none.
    override suspend fun emit(value: Any) {
        // Upstream must emit only StoreReadResponse values; loading, error and non-holdings
        // payloads all reach the collector as an empty list.
        val data = ((value as StoreReadResponse<*>).dataOrNull() as? ProductStoreData.HoldingsData)?.holdings
        collector.emit(data ?: emptyList())
    }
}
