package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel.State

// Runs the callback only when the current state is loaded; otherwise yields null.
@Suppress("FunctionName")
internal fun LoadedStateUpdater(
    callback: suspend State.Loaded.() -> State?,
) = object : suspend (State) -> State? {
    // A null from the callback is returned as is, same as a non-loaded state.
    override suspend operator fun invoke(state: State) = (state as? State.Loaded)?.let { callback(it) }
}
