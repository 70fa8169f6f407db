package com.obledex.app.screens.games.view.lanes

import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.model.StartMatchItem

internal suspend fun loadPoolItems(model: LaneItem.Pool): List<Item> {
    // Capacity covers the matches plus one start entry; with no matches the result is one
    // StartMatchItem.
    return ArrayList<Item>(model.matches.size.plus(1)).apply {
        // A start entry is only offered while the pool has no matches.
        if (model.matches.isEmpty()) add(
            StartMatchItem(
                gamePackage = null,
                maxPoints = 1,
            )
        )
        addAll(model.matches)
    }
}
