/*
 * Reports a click on an actor pool matches row as an ActorPoolMatchesClicked event; the click is
 * dropped while the parent's onEvent callback is null.
 */
package com.obledex.app.screens.games.view.lanes

import android.view.View
import com.obledex.app.screens.games.bloc.GamesEvent
import com.obledex.app.screens.games.model.ActorPoolMatchesItem

class ActorPoolMatchClickListener(
    private val matchesView: PoolMatchesItemView,
    private val item: ActorPoolMatchesItem,
) : View.OnClickListener {

    override fun onClick(view: View) {
        matchesView.onEvent?.invoke(GamesEvent.ActorPoolMatchesClicked(item))
    }
}
