/*
 * Holds eight composable lambdas, each taking no arguments and calling one shop screen or popup
 * with its defaults: the shop itself, jewel rewards and their progress popup, jewel transactions,
 * decoration assets, actor decoration assets, buying an asset, and offers. Because they are vals
 * of one object, each lambda is created once and the same instance is returned on every read.
 */
package com.obledex.app.feature.shop

import androidx.compose.runtime.Composable
import com.obledex.app.feature.shop.ui.actordecorationassets.ActorDecorationAssets
import com.obledex.app.feature.shop.ui.buydecorationasset.BuyDecorationAsset
import com.obledex.app.feature.shop.ui.decorationassets.DecorationAssets
import com.obledex.app.feature.shop.ui.jewelsreward.JewelsReward
import com.obledex.app.feature.shop.ui.jewelsrewardprogress.JewelsRewardProgressPopup
import com.obledex.app.feature.shop.ui.jewelstransactions.JewelsTransactions
import com.obledex.app.feature.shop.ui.offer.Offer
import com.obledex.app.feature.shop.ui.shop.Shop

internal object ComposableSingletonsShopModule {
    val `lambda$161202226`: @Composable () -> Unit = { Shop() }
    val `lambda$446338129`: @Composable () -> Unit = { JewelsReward() }
    val `lambda$731474032`: @Composable () -> Unit = { JewelsRewardProgressPopup() }
    val `lambda$1016609935`: @Composable () -> Unit = { JewelsTransactions() }
    val `lambda$1301745838`: @Composable () -> Unit = { DecorationAssets() }
    val `lambda$1586881741`: @Composable () -> Unit = { ActorDecorationAssets() }
    val `lambda$1872017644`: @Composable () -> Unit = { BuyDecorationAsset() }
    val `lambda$-2137813749`: @Composable () -> Unit = { Offer() }
}
