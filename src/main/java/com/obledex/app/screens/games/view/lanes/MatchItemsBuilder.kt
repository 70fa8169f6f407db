/*
 * Builds a Game of the Week lane's rows: a StartMatchItem header, then every match in order.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.model.StartMatchItem

import java.util.ArrayList

internal object MatchItemsBuilder {

    fun build(model: LaneItem.GameOfTheWeek): List<Item> {
        val items = ArrayList<Item>(model.matches.size + 1)

        // With 3 matches this gives 4 items and a header count of 3; with none, only the header
        // remains, with count 0.
        items.add(
            StartMatchItem(
                gamePackage = model.gamePackage,
                packageMatchesCount = model.matches.size
            )
        )

        items += model.matches
        return items
    }
}
