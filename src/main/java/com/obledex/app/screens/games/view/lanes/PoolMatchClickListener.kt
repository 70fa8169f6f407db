/*
 * Reports a click on a pool match row as a PoolMatchItemClicked event; the click is dropped while
 * the parent's onEvent callback is null.
 */
package com.obledex.app.screens.games.view.lanes

import android.view.View
import com.obledex.app.screens.games.bloc.GamesEvent
import com.obledex.app.screens.games.model.PoolMatchItem

class PoolMatchClickListener(
    private val matchesView: PoolMatchesItemView,
    private val item: PoolMatchItem,
) : View.OnClickListener {

    override fun onClick(view: View) {
        matchesView.onEvent?.invoke(GamesEvent.PoolMatchItemClicked(item))
    }
}
