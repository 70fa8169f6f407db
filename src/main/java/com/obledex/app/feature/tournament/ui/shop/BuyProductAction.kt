/*
 * Click handler for a shop product that saves the clicked element's layout coordinates in shared
 * state and then sends a buy event for the product it holds.
 */
package com.obledex.app.feature.tournament.ui.shop

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

import com.obledex.app.feature.tournament.domain.models.TournamentTokenProduct
import com.obledex.app.feature.tournament.ui.shop.TournamentShopViewModel.Event

private class BuyProductAction(
    private val jewelsOrigin: MutableState<LayoutCoordinates?>,
    private val onEvent: (Event) -> Unit,
    private val product: TournamentTokenProduct
) : Function1<LayoutCoordinates, Unit> {

    override fun invoke(it: LayoutCoordinates) {
        // This is set first, so the state already holds the new position when onEvent runs.
        jewelsOrigin.value = it
        onEvent(Event.BuyProduct(product.product))
    }
}
