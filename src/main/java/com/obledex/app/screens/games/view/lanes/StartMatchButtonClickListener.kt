/*
 * Reports a click on a start entry's button as a StartMatch event, the same event its background
 * sends.
 */
package com.obledex.app.screens.games.view.lanes

import android.view.View
import com.obledex.app.screens.games.bloc.GamesEvent
import com.obledex.app.screens.games.model.StartMatchItem

class StartMatchButtonClickListener(
    private val matchesView: PoolMatchesItemView,
    private val item: StartMatchItem,
) : View.OnClickListener {

    override fun onClick(view: View) {
        matchesView.onEvent?.invoke(GamesEvent.StartMatch(item))
    }
}
