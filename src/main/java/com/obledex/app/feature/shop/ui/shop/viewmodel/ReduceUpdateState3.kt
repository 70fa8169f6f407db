/*
 * Applies the callback to the current state only when it is Loaded; every other value, including
 * null, returns null with no callback call.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

private suspend fun reduceUpdateState3(
    currentState: Any?,
    callback: suspend ShopViewModel.State.Loaded.() -> ShopViewModel.State?
): ShopViewModel.State? = when (currentState) {
    is ShopViewModel.State.Loaded -> callback(currentState)
    else -> null
}
