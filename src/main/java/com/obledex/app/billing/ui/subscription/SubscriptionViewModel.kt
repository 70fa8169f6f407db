package com.obledex.app.billing.ui.subscription

import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State
import com.obledex.app.core.business.user.User

private suspend fun SubscriptionViewModel.errorStateFor(actor: User): State {
    // The error state carries the actor together with this view model's eloPlusRecovery.
    return State.Error(actor, eloPlusRecovery)
}
