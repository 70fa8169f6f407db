/*
 * Reports a click on a start entry's background as a StartMatch event carrying that entry; the
 * click is dropped while the parent's onEvent callback is null.
 */
package com.obledex.app.screens.games.view.lanes

import android.view.View
import com.obledex.app.screens.games.bloc.GamesEvent
import com.obledex.app.screens.games.model.StartMatchItem

class StartMatchBackgroundClickListener(
    private val matchesView: PoolMatchesItemView,
    private val item: StartMatchItem,
) : View.OnClickListener {

    override fun onClick(view: View) {
        matchesView.onEvent?.invoke(GamesEvent.StartMatch(item))
    }
}
