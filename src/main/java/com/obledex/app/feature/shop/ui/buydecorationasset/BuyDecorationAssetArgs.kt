/*
 * Carries an asset identifier plus an unlock flag that defaults to false.
 */
package com.obledex.app.feature.shop.ui.buydecorationasset

data class BuyDecorationAssetArgs(
    val identifier: String,
    val isUnlock: Boolean = false,
)
