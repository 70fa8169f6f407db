/*
 * Links an action id to the asset amounts it changes, and turns one of those amounts into a
 * positive price.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonClass
import kotlin.math.abs

@JsonClass(generateAdapter = true)
data class AssetAction(

    val actionId: AssetActionId,

    val assets: Map<Asset, Long>,

    val client: Boolean = false,

    val applicable: Boolean = true

) {

    /**
     * With no asset given, price uses the map's first entry, so {Jewel: -5} gives
     * AssetPrice(Jewel, 5). It returns null when the chosen amount is missing or zero.
     */
    fun price(asset: Asset? = null) = if (asset == null) {
        assets.entries.firstOrNull()?.takeUnless { it.value == 0L }?.let { (asset, price) ->
            AssetPrice(asset, abs(price.toInt()))
        }
    } else {
        assets[asset]?.takeUnless { it == 0L }?.let { AssetPrice(asset, abs(it.toInt())) }
    }

}
