package com.obledex.app.billing.ui.subscription

import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.FundingProgress
import com.obledex.app.billing.domain.models.SubscriptionProducts
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State
import com.obledex.app.core.business.user.User

private suspend fun eloPlusStateFor(
    actor: User,
    accessLevel: AccessLevel,
    products: SubscriptionProducts,
    heartsCount: FundingProgress
): State {
    // Builds the Elo Plus state. heartsCount is passed by name, so it binds to fundingProgress
    // wherever it sits in the constructor.
    return State.IsEloPlus(actor, accessLevel, products, fundingProgress = heartsCount)
}
