/*
 * Builds a state reducer that marks a loaded shop state's jewels ad as collectable.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel.State

@Suppress("FunctionName")
internal fun AdPreloadedUpdate(): suspend (State.Loaded) -> State = { loaded ->
	loaded.copy(
		jewelsAdCollectable = true
	)
}
