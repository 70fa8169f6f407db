/*
 * Runs the callback only when the state is TestingPeriodEnded and returns its result. Any other
 * state, including null, yields null without calling it.
 */
package com.obledex.app.billing.ui.subscription

import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State

private suspend fun updateIfTestingPeriodEnded(
    state: Any?,
    callback: suspend (State.TestingPeriodEnded) -> Any?
): Any? {
    val ended = state as? State.TestingPeriodEnded ?: return null
    return callback(ended)
}
