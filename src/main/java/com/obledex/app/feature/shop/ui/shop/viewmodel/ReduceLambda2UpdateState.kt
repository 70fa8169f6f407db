/*
 * Passes a Loaded state to the callback and returns its result; any other state, null included,
 * gives null and the callback never runs.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

private suspend fun reduceLambda2UpdateState(
    currentState: Any?,
    callback: suspend ShopViewModel.State.Loaded.() -> ShopViewModel.State?
): ShopViewModel.State? = when (currentState) {
    is ShopViewModel.State.Loaded -> callback(currentState)
    else -> null
}
