/*
 * Wraps each kind of product data in one sealed type, so a single store value type can carry
 * remote products, a paywall, holdings, asset actions or remote actions, and readers pick theirs
 * by type.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.data.models.RemoteAction
import com.obledex.app.billing.data.models.RemoteProduct
import com.obledex.app.billing.data.models.ShopPaywall
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.models.PaywallType

/**
 * Sealed, so a when over these variants must cover all five.
 */
sealed interface ProductStoreData {

    data class RemoteProductsData(
        val products: List<RemoteProduct>
    ) : ProductStoreData

    /**
     * The paywall may be null while the type is always set.
     */
    data class ShopPaywallData(
        val type: PaywallType,
        val paywall: ShopPaywall?
    ) : ProductStoreData

    data class HoldingsData(
        val holdings: List<Holding>
    ) : ProductStoreData

    data class AssetActionsData(
        val actions: List<AssetAction>
    ) : ProductStoreData

    data class RemoteActionsData(
        val actions: List<RemoteAction>
    ) : ProductStoreData
}
