/*
 * Presents a nullable ShopPaywall flow as a ShopPaywallData flow by collecting the source through
 * a paywall collector that is given the same key.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.data.models.ShopPaywall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Non-null values fail unless key is a ProductStoreKey.ShopPaywall.
 */
class DefaultProductRepositoryPaywallFlow(
    private val flow: Flow<ShopPaywall?>,
    private val key: ProductStoreKey
) : Flow<ProductStoreData.ShopPaywallData?> {

    override suspend fun collect(collector: FlowCollector<ProductStoreData.ShopPaywallData?>) {
        flow.collect(
            DefaultProductRepositoryPaywallCollector(collector, key)
        )
    }
}
