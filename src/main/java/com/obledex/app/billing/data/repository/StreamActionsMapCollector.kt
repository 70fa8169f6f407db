package com.obledex.app.billing.data.repository

import com.obledex.app.billing.domain.models.AssetAction
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

class StreamActionsMapCollector(
    private val collector: FlowCollector<List<AssetAction>>
) : FlowCollector<Any> {
    // Emits the actions held by the store response, or an empty list when it holds none.
    override suspend fun emit(value: Any) {
        // Upstream must emit only StoreReadResponse values; loading, error and non-actions
        // payloads all reach the collector as an empty list.
        val data = ((value as StoreReadResponse<*>).dataOrNull() as? ProductStoreData.AssetActionsData)?.actions
        collector.emit(data ?: emptyList())
    }
}
