/*
 * Runs the callback only when the state is Loaded and returns its result. Any other state,
 * including null, yields null.
 */
package com.obledex.app.billing.ui.subscription

import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State

private suspend fun updateIfLoaded(
    state: Any?,
    callback: suspend (State.Loaded) -> Any?
): Any? {
    val loaded = state as? State.Loaded ?: return null
    return callback(loaded)
}
