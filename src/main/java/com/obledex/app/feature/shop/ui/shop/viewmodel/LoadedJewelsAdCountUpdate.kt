/*
 * Returns a copy of a Loaded state with only the jewels ad count replaced; LoadedStateUpdater
 * wraps it so that non-Loaded states yield null.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.domain.models.JewelsAdCount
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel.State

internal class LoadedJewelsAdCountUpdate(
    private val count: JewelsAdCount,
) : suspend (State.Loaded) -> State {
    override suspend operator fun invoke(loaded: State.Loaded) = loaded.copy(jewelsAdCount = count)
}
