/*
 * Reads jewel counts from asset maps and combines asset prices.
 */
@file:JvmName("AssetKt")

package com.obledex.app.billing.domain.models

import kotlin.math.abs

val emptyAssets: Map<Asset, Long> = emptyMap()

val Map<Asset, Long>.jewels get() = get(Asset.Jewel)?.toInt() ?: 0

val Map<Asset, Long>.jewelsOrNull get() = get(Asset.Jewel)?.toInt()

val AssetPrice.jewelPrice get() = abs(amount).takeIf { c -> c > 0 && asset == Asset.Jewel }

/**
 * Adds two prices of the same asset and returns the other operand when one is null; differing
 * assets fail the require.
 */
operator fun AssetPrice?.plus(price: AssetPrice?) = if (price == null) {
    this
} else if (this == null) {
    price
} else {
    require(price.asset == asset)
    AssetPrice(asset, amount + price.amount)
}
