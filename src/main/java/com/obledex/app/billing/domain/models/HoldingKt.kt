/*
 * Finds the count held for one asset in a holding collection.
 */
@file:JvmName("HoldingKt")

package com.obledex.app.billing.domain.models

fun Collection<Holding>.assetCount(asset: Asset): Int? {
    return firstOrNull { it.asset == asset }?.count?.toInt()
}
