/*
 * Turns each upstream value into ShopPaywallData tagged with the paywall type read from the store
 * key, and passes null on unchanged.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.data.models.ShopPaywall
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class DefaultProductRepositoryPaywallCollector<T : Any>(
    private val collector: FlowCollector<ProductStoreData.ShopPaywallData?>,
    private val key: ProductStoreKey
) : FlowCollector<T?> {

    override suspend fun emit(value: T?) {
        collector.emit(
            value?.let {
                // The key and value casts run only for non-null values and throw
                // ClassCastException on a mismatch.
                ProductStoreData.ShopPaywallData(
                    (key as ProductStoreKey.ShopPaywall).type,
                    value as ShopPaywall
                )
            }
        )
    }
}
