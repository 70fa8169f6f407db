/*
 * Returns a copy of the Loaded state with both professionalUser and resourceUser set to null.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

private suspend fun ShopViewModel.State.Loaded.reduceLoaded3Copy(): ShopViewModel.State =
    copy(professionalUser = null, resourceUser = null)
