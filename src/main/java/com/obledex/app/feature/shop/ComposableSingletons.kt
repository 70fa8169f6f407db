/*
 * Holds eight composable lambdas, each calling one shop screen or popup with no arguments, as
 * fields of a single object so every lambda is built once and the same reference is returned on
 * each read.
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

/**
 * Cache objects for the lambdas in the file ShopModule.kt.
 */
object ComposableSingletonsShopModuleKt {
  /**
   * Since the reference stays the same across reads, passing it as content hands callers an
   * identical value every time.
   */
  internal val `lambda-1`: @Composable () -> Unit = { Shop() }

  internal val `lambda-2`: @Composable () -> Unit = { JewelsReward() }

  internal val `lambda-3`: @Composable () -> Unit = { JewelsRewardProgressPopup() }

  internal val `lambda-4`: @Composable () -> Unit = { JewelsTransactions() }

  internal val `lambda-5`: @Composable () -> Unit = { DecorationAssets() }

  internal val `lambda-6`: @Composable () -> Unit = { ActorDecorationAssets() }

  internal val `lambda-7`: @Composable () -> Unit = { BuyDecorationAsset() }

  /**
   * A new entry needs its own backtick name, because two vals with one name in the same object
   * will not compile.
   */
  internal val `lambda-8`: @Composable () -> Unit = { Offer() }
}
