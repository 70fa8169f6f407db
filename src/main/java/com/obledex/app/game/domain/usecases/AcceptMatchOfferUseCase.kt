/*
 * Accepts a match offer after checking the subscription and the jewel balance, then returns the
 * match context loaded for that offer. A success holding null means the flow stopped before
 * accepting. A failure wraps any error thrown while accepting or loading.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.isEloPlusNeeded
import com.obledex.app.billing.domain.models.jewelPrice
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName

class AcceptMatchOfferUseCase(
    private val matchOfferManager: MatchOfferManager,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val navigator: EloNavigation
) {
    suspend operator fun invoke(matchOfferId: String, cost: Cost?): Result<MatchContext?> {
        // This check comes before the jewel balance check, so an offer that needs the subscription
        // only navigates, even if it also has a jewel price.
        if (cost.isEloPlusNeeded) {
            navigator.navigate(ScreenName.Subscription)
            return Result.success(null)
        }

        val jewelPrice = cost?.price?.jewelPrice

        if (jewelPrice != null && !checkSufficientHoldingAmount(
                AssetPrice(asset = Asset.Jewel, amount = jewelPrice))
        ) {
            return Result.success(null)
        }
        return runCatching {
            matchOfferManager.accept(matchOfferId, jewelPrice)
            // requireNotNull turns a missing match after a completed accept into a failed Result
            // instead of a success holding null.
            requireNotNull(matchOfferManager.loadMatch(matchOfferId))
        }
    }
}
