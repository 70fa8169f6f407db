package com.obledex.app.billing.data.repository

import com.obledex.app.billing.domain.models.PaywallType

/**
 * ShopPaywall keys are equal when their type matches; the other keys are singletons.
 */
sealed interface ProductStoreKey {
    object RemoteProducts : ProductStoreKey
    data class ShopPaywall(val type: PaywallType) : ProductStoreKey
    object Holdings : ProductStoreKey
    object AssetActions : ProductStoreKey
}
