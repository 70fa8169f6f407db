/*
 * Turns each upstream value into RemoteProductsData for the downstream collector, and null values
 * are passed on as null.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.data.models.RemoteProduct
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class DefaultProductRepositoryRemoteProductsCollector<T>(
    private val collector: FlowCollector<ProductStoreData.RemoteProductsData?>
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        collector.emit(
            value?.let {
                // A value that is not a List fails here with ClassCastException.
                ProductStoreData.RemoteProductsData(it as List<RemoteProduct>)
            }
        )
    }
}
