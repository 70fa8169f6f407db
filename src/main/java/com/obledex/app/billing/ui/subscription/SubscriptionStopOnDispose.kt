/*
 * Sends the view model a Stop event when the owning DisposableEffect leaves composition or
 * restarts because its keys changed.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.runtime.DisposableEffectResult

internal class SubscriptionStopOnDispose(
    private val viewModel: SubscriptionViewModel
) : DisposableEffectResult {

    override fun dispose() {
        viewModel.handleEvent(SubscriptionViewModel.Event.Stop)
    }

}
