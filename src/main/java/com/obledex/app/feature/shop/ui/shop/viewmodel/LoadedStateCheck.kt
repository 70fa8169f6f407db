/*
 * Builds a predicate that is true only for a loaded shop state.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel.State

@Suppress("FunctionName")
internal fun LoadedStateCheck(): suspend (State) -> Boolean = { state -> state is State.Loaded }
