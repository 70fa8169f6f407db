/*
 * Buys a timed ad-free period with jewels. It takes the jewel price and the ad-free length from
 * the AssetAction, checks the balance without redirecting to the shop, applies the action, then
 * reloads holdings and hands the ad-free holding to Advertisement. A missing price or length, a
 * negative length or a short balance returns false before anything is applied.
 */
package com.obledex.app.advertisement.domain.usecases

import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ApplyAssetActionUseCase
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.core.logging.EloLogger
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class BuyAdFreeUseCase(
    private val applyAssetAction: ApplyAssetActionUseCase,
    private val advertisement: Advertisement,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val productRepository: ProductRepository,
) {

    private val logger = EloLogger()

    suspend operator fun invoke(action: AssetAction): Boolean {
        // Both values must be present on the action. The ad-free amount is read as milliseconds,
        // so 3600000 becomes one hour. A zero length passes the check below, and only negative
        // lengths are refused.
        val price = action.price(Asset.Jewel) ?: return false
        val adFreeDuration = action.assets[Asset.AdFree]
            ?.toDuration(DurationUnit.MILLISECONDS) ?: return false

        if (adFreeDuration < 0.toDuration(DurationUnit.SECONDS))
            return false

        logger.debug { "Buying ad free for $adFreeDuration" }

        val enoughHoldingAmount = checkSufficientHoldingAmount.invoke(
            price = price,
            withRedirectToShop = false
        )

        if (!enoughHoldingAmount) {
            logger.debug { "Not enough holding amount" }
            return false
        }

        logger.debug { "Applying asset action" }

        runCatching {
            applyAssetAction.invoke(action.actionId)
        }

        // Holdings are read with fresh = true after the action is applied, so the ad-free entry is
        // looked up after the purchase.
        val adFreeHolding = productRepository.getHoldings(fresh = true)
            .firstOrNull { it.asset == Asset.AdFree }

        return adFreeHolding?.let { advertisement.onAdFree(it) }
            .let { true }
    }
}
