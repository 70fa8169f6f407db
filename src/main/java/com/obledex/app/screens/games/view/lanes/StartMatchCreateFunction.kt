/*
 * Creates the view for a start entry row and registers its binder. Unlike the other row creators,
 * it sets no lifecycle owner on the view, and it ignores the context passed in as it.
 */
package com.obledex.app.screens.games.view.lanes

import android.content.Context
import com.obledex.app.core.android.recyclerview.dsl.Creator
import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.StartMatchItem

class StartMatchCreateFunction(
    private val context: Context,
    private val matchesView: PoolMatchesItemView,
) : (Creator<Item, StartMatchItem, StartMatchItemView>, Context) -> Unit {

    override fun invoke(creator: Creator<Item, StartMatchItem, StartMatchItemView>, it: Context) {
        creator.view = StartMatchItemView(context)
        creator.bind(StartMatchBindFunction(creator, matchesView))
    }
}
