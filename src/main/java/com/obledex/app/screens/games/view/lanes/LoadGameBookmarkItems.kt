/*
 * Builds a game bookmark lane list with a start entry first, then every match. The entry's
 * maxPoints equals the match count, so three matches give maxPoints 3 and four entries in all.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.model.StartMatchItem

internal suspend fun loadGameBookmarkItems(model: LaneItem.GameBookmark): List<Item> {
    return ArrayList<Item>(model.matches.size.plus(1)).apply {
        add(
            StartMatchItem(
                gamePackage = model.gamePackage,
                maxPoints = model.matches.size,
                actorMatchCount = model.actorMatchCount,
            )
        )
        addAll(model.matches)
    }
}
