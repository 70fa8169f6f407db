package com.obledex.app.billing.ui.subscription

import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State

private suspend fun resetEloPlusRenewing(
    plus: State.IsEloPlus
): State {
    // Only checkingOut changes to false; copy keeps every other field.
    return plus.copy(checkingOut = false)
}
