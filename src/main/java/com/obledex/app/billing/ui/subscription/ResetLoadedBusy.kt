package com.obledex.app.billing.ui.subscription

import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State

private suspend fun resetLoadedBusy(
    loaded: State.Loaded
): State {
    // Only checkingOut changes to false; copy keeps every other field.
    return loaded.copy(checkingOut = false)
}
