/*
 * Copies the Loaded state with the given promotedProducts list and pendingOperation cleared,
 * keeping all other fields.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

internal suspend fun reducePromotedProductsState(loaded: ShopViewModel.State.Loaded, promotedProducts: List<ShopViewModel.PromotedProduct>): ShopViewModel.State = loaded.copy(
    pendingOperation = null,
    promotedProducts = promotedProducts,
)
