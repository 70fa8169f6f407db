/*
 * Calls the callback with the state only when it is Loaded; null or any other state returns null.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

internal suspend fun reduceFailureUpdateStateOf(
    state: Any?,
    callback: suspend (ShopViewModel.State.Loaded) -> ShopViewModel.State?,
): ShopViewModel.State? = (state as? ShopViewModel.State.Loaded)?.let { loadedState ->
    callback(loadedState)
}
