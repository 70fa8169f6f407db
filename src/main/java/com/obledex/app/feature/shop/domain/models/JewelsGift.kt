/*
 * Models a jewels gift: the jewel amount comes from the action's Jewel asset, or zero if it has
 * none, and the gift applies once count reaches total.
 */
package com.obledex.app.feature.shop.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction

data class JewelsGift(
    val count: Int,
    val total: Int,
    val assetAction: AssetAction
) {

    val jewels: Int

    init {
        jewels = assetAction.assets[Asset.Jewel]?.toInt() ?: 0
    }

    val applicable get() = count >= total
}
