/*
 * Pairs an asset with an integer amount; eloPlus costs one EloPlus.
 */
package com.obledex.app.billing.domain.models

data class AssetPrice(val asset: Asset, val amount: Int) {

    companion object {
        val eloPlus = AssetPrice(Asset.EloPlus, 1)
    }
}
