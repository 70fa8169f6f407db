/*
 * Runs the callback with the current state as receiver only if it is Loaded; otherwise returns
 * null and skips the callback.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

private suspend fun reduceLambda3UpdateState(
    currentState: Any?,
    callback: suspend ShopViewModel.State.Loaded.() -> ShopViewModel.State?
): ShopViewModel.State? = when (currentState) {
    is ShopViewModel.State.Loaded -> callback(currentState)
    else -> null
}
