/*
 * Returns a copy of the Loaded state with professionalUser cleared and isLoading set to false.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

private suspend fun ShopViewModel.State.Loaded.reduceLoaded2Copy(): ShopViewModel.State =
    copy(professionalUser = null, isLoading = false)
