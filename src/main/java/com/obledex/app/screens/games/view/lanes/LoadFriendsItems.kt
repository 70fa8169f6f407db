/*
 * Builds a friends lane list with one start entry first, holding the friends and maxPoints 1, then
 * every match, for matches.size + 1 entries.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.model.StartMatchItem

internal suspend fun loadFriendsItems(model: LaneItem.Friends): List<Item> {
    return ArrayList<Item>(model.matches.size.plus(1)).apply {
        add(
            StartMatchItem(
                friends = model.friends,
                maxPoints = 1,
            )
        )
        addAll(model.matches)
    }
}
