/*
 * Binds a pool match row by copying the lane model from the parent, setting whether the genre
 * shows, and sending clicks on both the row and its plus button to listeners.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.core.android.recyclerview.dsl.Creator
import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.model.PoolMatchItem
import com.obledex.app.screens.games.view.items.PoolMatchItemView

class PoolMatchBindFunction(
    private val creator: Creator<Item, PoolMatchItem, PoolMatchItemView>,
    private val matchesView: PoolMatchesItemView,
) : (PoolMatchItem) -> Unit {

    override fun invoke(item: PoolMatchItem) {
        creator.view.laneItem = matchesView.watcher.currentModel as LaneItem
        // The genre is shown unless the parent's viewModel is a game bookmark lane.
        creator.view.showGenre = matchesView.viewModel !is LaneItem.GameBookmark
        creator.view.setOnClickListener(PoolMatchClickListener(matchesView, item))
        creator.view.plusButton.setOnClickListener(PoolMatchPlusClickListener(matchesView, item))
    }
}
