/*
 * Returns a copy of the loaded state carrying the given jewels gift; every other field keeps its
 * value.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.domain.models.JewelsGift

internal suspend fun ShopViewModel.loadGift(
    loaded: ShopViewModel.State.Loaded,
    jewelsGift: JewelsGift
): ShopViewModel.State {
    return loaded.copy(jewelsGift = jewelsGift)
}
