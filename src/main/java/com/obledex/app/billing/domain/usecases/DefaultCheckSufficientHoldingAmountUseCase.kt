/*
 * Decides whether the user holds enough of an asset to pay a price, and if not, can open a shop or
 * subscription screen and wait for it to finish. getAsset reads the current amount, taking premium
 * status from the actor user for EloPlus and the matching holding count for other assets. invoke
 * compares that amount with the absolute price, and only when redirection is allowed does it
 * navigate with a fresh result flow. It then suspends until the screen posts a non-initial result
 * and reads the holding again.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.ShopArgs
import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlin.math.abs

class DefaultCheckSufficientHoldingAmountUseCase(
    private val navigator: EloNavigation,
    private val getHoldings: GetHoldingsUseCase,
    private val actorManager: ActorManager,
    private val unlockJewels: UnlockJewelsUseCase
) : CheckSufficientHoldingAmountUseCase {

    private val logger = EloLogger()

    /**
     * Returns null when no holding entry matches a non-EloPlus asset, and invoke treats that null
     * as insufficient.
     */
    private suspend fun getAsset(asset: Asset): Int? {
        when (asset) {
            Asset.EloPlus -> {
                val user = actorManager.actorUser()
                // Premium status becomes a count of 1 or 0, so an EloPlus price of amount 1 passes
                // only for premium users.
                return user.premium.let { if (it) 1 else 0 }
            }
            else -> {
                // Takes the first holding whose asset matches and narrows its count to Int with
                // toInt.
                return getHoldings()
                    .firstOrNull { it.asset == asset }
                    ?.count?.toInt()
            }
        }
    }

    override suspend fun invoke(
        price: AssetPrice,
        reason: CheckSufficientHoldingAmountUseCase.Reason?,
        withRedirectToShop: Boolean,
    ): Boolean {
        logger.debug { "checkSufficientHoldingAmount: $price" }
        val currentHolding = getAsset(price.asset) ?: run {
            logger.error { "unable to get current holding for asset: ${price.asset}" };return false
        }
        logger.verbose { "currentHolding: $currentHolding" }
        // Using abs lets a price stored as a negative debit, for example -5, compare as 5 against
        // the holding.
        val priceAmount = abs(price.amount)
        if (currentHolding >= priceAmount) {
            return true
        }
        if (!withRedirectToShop) {
            return false
        }
        // The flow starts as Initial so the wait below can tell when the opened screen has written
        // a real result.
        val navigationResultFlow = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
        // Only jewels open the shop, with a shop reason mapped from the caller's reason; every
        // other asset opens the subscription screen.
        if (price.asset == Asset.Jewel) {
            val shopArgs = when (reason) {
                CheckSufficientHoldingAmountUseCase.Reason.PuzzleRetry -> ShopArgs(ShopArgs.Reason.PuzzleRetry)
                CheckSufficientHoldingAmountUseCase.Reason.TournamentBuyIn -> ShopArgs(ShopArgs.Reason.TournamentBuyIn)
                else -> ShopArgs(ShopArgs.Reason.Default)
            }
            logger.verbose { "navigating to shop with args: $shopArgs" }
            navigator.navigate(
                ScreenName.Shop,
                shopArgs,
                navigationResultFlow
            )
        } else {
            logger.verbose { "navigating to subscription" }
            navigator.navigate(
                ScreenName.Subscription,
                SubscriptionArgs(
                    origin = SubscriptionOrigin.StartUpcomingPuzzleDay,
                ),
                navigationResultFlow
            )
        }
        // Wait until the opened screen reports a result
        navigationResultFlow.firstOrNull { it !is NavigationResult.Initial }
        val currentHoldingAfterNavigation = getAsset(price.asset)
        // Success means the holding changed at all, not that it now covers the price: 2 jewels
        // rising to 3 against a price of 10 still returns true.
        return currentHoldingAfterNavigation != currentHolding
    }

    /**
     * Returns null for any asset other than Jewel; otherwise returns whatever the unlock jewels
     * use case yields.
     */
    private suspend fun unlockJewels(asset: Asset): Int? {
        if (asset != Asset.Jewel) {
            return null
        }
        return unlockJewels.invoke()
    }
}
