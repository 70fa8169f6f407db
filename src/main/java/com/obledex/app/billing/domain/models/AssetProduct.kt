/*
 * A purchasable product with shop price data, the asset quantities it grants, and its tags.
 */
package com.obledex.app.billing.domain.models

import java.util.Currency

data class AssetProduct(
    val id: String,
    override val shopIdentifier: ShopProductIdentifier,
    override val price: String,
    override val currency: Currency,
    override val priceAmountMicros: Long,
    val assets: Map<Asset, Long>,
    val tags: List<ProductTag>
) : Product() {

    /**
     * Returns the first tag, or null when tags is empty.
     */
    val tag: ProductTag?
        get() = tags.firstOrNull()
}
