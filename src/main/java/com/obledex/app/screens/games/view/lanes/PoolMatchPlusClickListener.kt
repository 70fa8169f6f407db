/*
 * Reports a click on a pool match's plus button as the same PoolMatchItemClicked event that a
 * click on the whole row sends.
 */
package com.obledex.app.screens.games.view.lanes

import android.view.View
import com.obledex.app.screens.games.bloc.GamesEvent
import com.obledex.app.screens.games.model.PoolMatchItem

class PoolMatchPlusClickListener(
    private val matchesView: PoolMatchesItemView,
    private val item: PoolMatchItem,
) : View.OnClickListener {

    override fun onClick(view: View) {
        matchesView.onEvent?.invoke(GamesEvent.PoolMatchItemClicked(item))
    }
}
