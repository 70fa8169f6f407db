package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Cost

/**
 * Only Cost.Price is checked against holdings; any other cost always passes.
 */
suspend operator fun CheckSufficientHoldingAmountUseCase.invoke(
    cost: Cost,
    reason: CheckSufficientHoldingAmountUseCase.Reason? = null,
    withRedirectToShop: Boolean = true,
): Boolean = when(cost) {
    is Cost.Price -> this.invoke(cost.price, reason, withRedirectToShop)
    else -> true
}
