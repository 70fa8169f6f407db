/*
 * Returns the Loaded state with pendingOperation cleared and every other field kept.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

internal suspend fun reduceFailedState(loaded: ShopViewModel.State.Loaded): ShopViewModel.State = loaded.copy(
    pendingOperation = null,
)
