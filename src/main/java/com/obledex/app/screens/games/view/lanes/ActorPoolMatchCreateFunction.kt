/*
 * Creates the view for an actor pool matches row, gives it the parent's lifecycle owner and
 * registers the binder that wires its clicks.
 */
package com.obledex.app.screens.games.view.lanes

import android.content.Context
import com.obledex.app.core.android.recyclerview.dsl.Creator
import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.ActorPoolMatchesItem
import com.obledex.app.screens.games.view.items.ActorPoolMatchesItemView

class ActorPoolMatchCreateFunction(
    private val context: Context,
    private val matchesView: PoolMatchesItemView,
) : (Creator<Item, ActorPoolMatchesItem, ActorPoolMatchesItemView>, Context) -> Unit {

    override fun invoke(creator: Creator<Item, ActorPoolMatchesItem, ActorPoolMatchesItemView>, it: Context) {
        // The view is built from the constructor context; the context passed in as it is ignored.
        creator.view = ActorPoolMatchesItemView(context)
            .apply { lifecycleOwner = matchesView.lifecycleOwner }
        creator.bind(ActorPoolMatchBindFunction(creator, matchesView))
    }
}
