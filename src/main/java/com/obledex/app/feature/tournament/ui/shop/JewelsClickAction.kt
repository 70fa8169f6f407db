/*
 * Click handler for the jewels card that stores the clicked coordinates, then sends a
 * collect-daily-reward event for premium users or opens a dialog for everyone else.
 */
package com.obledex.app.feature.tournament.ui.shop

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.tournament.ui.shop.TournamentShopViewModel.Event

private class JewelsClickAction(
    private val jewelsOrigin: MutableState<LayoutCoordinates?>,
    private val actor: User,
    private val onEvent: (Event) -> Unit,
    private val showDialog: MutableState<Boolean>
) : Function1<LayoutCoordinates, Unit> {

    override fun invoke(it: LayoutCoordinates) {
        jewelsOrigin.value = it
        if (actor.premium) {
            onEvent(Event.CollectDailyReward())
        } else {
            // For non-premium users no event is sent; only the dialog flag changes.
            showDialog.value = true
        }
    }
}
