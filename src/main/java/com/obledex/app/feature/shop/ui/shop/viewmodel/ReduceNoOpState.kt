/*
 * Copies the Loaded state, clearing only pendingOperation; every other field stays.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

internal suspend fun reduceNoOpState(loaded: ShopViewModel.State.Loaded): ShopViewModel.State = loaded.copy(
    pendingOperation = null,
)
