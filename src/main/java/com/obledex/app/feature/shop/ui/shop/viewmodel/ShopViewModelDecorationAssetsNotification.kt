package com.obledex.app.feature.shop.ui.shop.viewmodel

/**
 * The flag is logged before the state check, whatever the current state is.
 */
internal suspend fun ShopViewModel.onDecorationAssetsNotification(ready: Boolean) {
    logger.info { "OnDecorationAssetsNotification: $ready" }
    // Only a loaded state takes the new value.
    updateState {
        (this as? ShopViewModel.State.Loaded)?.copy(newDecorationAssets = ready)
    }
}
