/*
 * Names each entry the product store loads and maps it to the string key LocalProductDataSource
 * stores it under; a paywall key carries its type, so each paywall type gets its own entry.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.data.datasource.local.LocalProductDataSource
import com.obledex.app.billing.domain.models.PaywallType

sealed interface ProductStoreKey {
    object RemoteProducts : ProductStoreKey
    /**
     * As a data class, two keys with equal types are equal and address the same entry.
     */
    data class ShopPaywall(val type: PaywallType) : ProductStoreKey
    object Holdings : ProductStoreKey
    object AssetActions : ProductStoreKey
}

/**
 * The key under which LocalProductDataSource stores this entry.
 */
fun ProductStoreKey.toLocal(): String = when (this) {
    is ProductStoreKey.ShopPaywall -> type.name
    // Fixed entries use LocalProductDataSource constants, while a paywall entry is keyed by its
    // type's name.
    ProductStoreKey.RemoteProducts -> LocalProductDataSource.RemoteProductsKey
    ProductStoreKey.Holdings -> LocalProductDataSource.HoldingsKey
    ProductStoreKey.AssetActions -> LocalProductDataSource.AssetActionsKey
}
