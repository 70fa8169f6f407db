/*
 * Handles a buy event by finding the matching promoted product and calling buyProduct with its
 * offer name. On success it marks that product purchased in the state. On failure it clears the
 * pending operation and emits BuyProductFailed. Each state change goes through updateState and
 * applies only while the state is Loaded.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

internal suspend fun ShopViewModel.reduceBuy(currentState: ShopViewModel.State.Loaded, event: ShopViewModel.Event) {
    // The event must be a BuyProduct, since it is cast without a check.
    val product = currentState.promotedProducts
        .find { it.product.id == (event as ShopViewModel.Event.BuyProduct).product.id }
    val offerName = product?.offerName

    runCatching {
        buyProduct.invoke((event as ShopViewModel.Event.BuyProduct).product, offerName)
    }.onSuccess {
        // If the bought product is not among promotedProducts, the list is kept as it is.
        val promotedProducts = if (product == null) {
            currentState.promotedProducts
        } else {
            currentState.promotedProducts.map {
                if (it.product.id == product.product.id) product.copy(purchased = true) else it
            }
        }
        updateState { state ->
            reduceSuccessUpdateStateOf(state) { loaded ->
                reducePromotedProductsState(
                    loaded = loaded,
                    promotedProducts = promotedProducts,
                )
            }
        }
    }.onFailure { error ->
        updateState { state ->
            reduceFailureUpdateStateOf(state) { loaded -> reduceFailedState(loaded = loaded) }
        }

        notificationChannel.tryEmit(ShopViewModel.Event.BuyProductFailed(error))
    }
}
