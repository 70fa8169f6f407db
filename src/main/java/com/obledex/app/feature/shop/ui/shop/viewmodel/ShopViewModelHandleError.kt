/*
 * Replaces whatever state is passed in with a freshly constructed Error state.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

internal suspend fun ShopViewModel.handleError(state: ShopViewModel.State): ShopViewModel.State {
    return ShopViewModel.State.Error()
}
