/*
 * Passes the state to the callback only if it is Loaded; null or any other state yields null.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

internal suspend fun loadUpdateStateOf(
    state: Any?,
    callback: suspend (ShopViewModel.State.Loaded) -> ShopViewModel.State?,
): ShopViewModel.State? = (state as? ShopViewModel.State.Loaded)?.let { loaded ->
    callback(loaded)
}
