/*
 * Wraps a decoration asset with an ownership flag and a condition count, deriving buyability,
 * jewel price and progress.
 */
package com.obledex.app.feature.shop.domain.models

import com.obledex.app.billing.domain.models.Asset
import kotlin.ranges.coerceIn

data class ActorDecorationAsset(
    val asset: DecorationAsset,
    val owned: Boolean = false,
    val purchaseConditionCount: Int = 0
) {

    val buyable = asset.purchaseCondition?.count?.let { purchaseConditionCount >= it } ?: true

    val jewelsPrice = asset.assets[Asset.Jewel]?.toInt() ?: 0

    /**
     * Only unmet conditions give a fraction: a count of 1 toward 4, not owned, yields 0.25.
     */
    val progress = when {
        buyable -> 1f
        owned -> 1f
        asset.purchaseCondition != null -> {
            (purchaseConditionCount.toFloat() / asset.purchaseCondition.count.toFloat()).coerceIn(0f, 1f)
        }
        else -> 1f
    }
}
