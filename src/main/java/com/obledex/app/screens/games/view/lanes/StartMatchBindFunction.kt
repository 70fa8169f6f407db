/*
 * Binds a start entry row by giving both its background_2 and its button listeners that send the
 * same StartMatch event, made anew on each bind for the current item.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.core.android.recyclerview.dsl.Creator
import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.StartMatchItem

class StartMatchBindFunction(
    private val creator: Creator<Item, StartMatchItem, StartMatchItemView>,
    private val matchesView: PoolMatchesItemView,
) : (StartMatchItem) -> Unit {

    override fun invoke(item: StartMatchItem) {
        creator.view.background_2.setOnClickListener(StartMatchBackgroundClickListener(matchesView, item))
        creator.view.button.setOnClickListener(StartMatchButtonClickListener(matchesView, item))
    }
}
