/*
 * Wraps the game slot entries as one list item whose id is the same fixed key for every instance.
 */
package com.obledex.app.screens.games.model

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey

data class GameSlotsItem(val slots: List<GameSlotItem>) : Item {
    override val id: ItemKey = itemKey("game_slots")

    /**
     * Compares slots by reference, so a new list with equal entries still counts as changed
     * content.
     */
    override fun isContentTheSame(other: Item): Boolean =
        other is GameSlotsItem && other.slots === slots
}
