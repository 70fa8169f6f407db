/*
 * Holds the identifier and unlock flag for buying a decoration asset.
 */
package com.obledex.app.feature.shop.domain.models

data class BuyDecorationAssetArgs(
    val identifier: String,
    val isUnlock: Boolean = false
)
