/*
 * Calls the callback on the current state only when that state is Loaded; any other value,
 * including null, yields null without invoking it.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

private suspend fun reduceLambda1UpdateState(
    currentState: Any?,
    callback: suspend ShopViewModel.State.Loaded.() -> ShopViewModel.State?
): ShopViewModel.State? = when (currentState) {
    is ShopViewModel.State.Loaded -> callback(currentState)
    else -> null
}
