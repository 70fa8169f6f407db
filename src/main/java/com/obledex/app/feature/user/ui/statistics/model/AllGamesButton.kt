/*
 * List item for the all-games button; its fixed id allows one per list, and it changes when
 * premium status or game count differs.
 */
package com.obledex.app.feature.user.ui.statistics.model

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey

data class AllGamesButton(
    val isPremium: Boolean,
    val totalGamesCount: Int,
) : Item {
    override val id: ItemKey = itemKey("all_games")

    override fun isContentTheSame(other: Item): Boolean {
        return other is AllGamesButton && other.isPremium == isPremium && other.totalGamesCount == totalGamesCount
    }
}
