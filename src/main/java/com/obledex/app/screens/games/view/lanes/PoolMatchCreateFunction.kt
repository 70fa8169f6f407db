/*
 * Creates the view for a pool match row, gives it the parent's lifecycle owner and registers the
 * binder that wires its data and clicks.
 */
package com.obledex.app.screens.games.view.lanes

import android.content.Context
import com.obledex.app.core.android.recyclerview.dsl.Creator
import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.PoolMatchItem
import com.obledex.app.screens.games.view.items.PoolMatchItemView

class PoolMatchCreateFunction(
    private val context: Context,
    private val matchesView: PoolMatchesItemView,
) : (Creator<Item, PoolMatchItem, PoolMatchItemView>, Context) -> Unit {

    override fun invoke(creator: Creator<Item, PoolMatchItem, PoolMatchItemView>, it: Context) {
        // The view is built from the constructor context; the context passed in as it is ignored.
        creator.view = PoolMatchItemView(context)
            .apply { lifecycleOwner = matchesView.lifecycleOwner }
        creator.bind(PoolMatchBindFunction(creator, matchesView))
    }
}
