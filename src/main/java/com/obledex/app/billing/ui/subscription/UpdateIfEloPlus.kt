/*
 * Runs the callback only when the state is IsEloPlus and returns its result. Any other state,
 * including null, yields null.
 */
package com.obledex.app.billing.ui.subscription

import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State

private suspend fun updateIfEloPlus(
    state: Any?,
    callback: suspend (State.IsEloPlus) -> Any?
): Any? {
    val plus = state as? State.IsEloPlus ?: return null
    return callback(plus)
}
