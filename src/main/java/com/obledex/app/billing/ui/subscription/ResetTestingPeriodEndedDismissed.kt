package com.obledex.app.billing.ui.subscription

import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State

private suspend fun resetTestingPeriodEndedDismissed(
    ended: State.TestingPeriodEnded
): State {
    // Only checkingOut changes to false; copy keeps every other field.
    return ended.copy(checkingOut = false)
}
