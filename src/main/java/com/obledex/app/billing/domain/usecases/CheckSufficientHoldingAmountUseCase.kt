/*
 * Declares the check that the user holds enough of an asset for a price, with an optional reason
 * and a shop-redirect flag that defaults to true. The extension accepts any `Cost`, forwarding
 * only `Cost.Price` and treating every other `Cost` as sufficient.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost

interface CheckSufficientHoldingAmountUseCase{

    suspend operator fun invoke(price: AssetPrice, reason: Reason? = null, withRedirectToShop: Boolean = true): Boolean

    enum class Reason{
        PuzzleRetry, TournamentBuyIn
    }
}

suspend operator fun CheckSufficientHoldingAmountUseCase.invoke(
    cost: Cost,
    reason: CheckSufficientHoldingAmountUseCase.Reason? = null,
    withRedirectToShop: Boolean = true,
): Boolean = when(cost) {
    is Cost.Price -> this.invoke(cost.price, reason, withRedirectToShop)
    else -> true
}
