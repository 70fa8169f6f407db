/*
 * Wraps a fixed list of items as an ItemList that is itself an Item, giving every position the
 * same divider and item size.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.isContentTheSame

data class SimpleItemList(
    override val id: ItemKey,
    val items: List<Item> = emptyList(),
    val divider: Decorator? = null,
    val itemSize: ItemSize? = null,
) : ItemList, Item {

    override val size: Int = items.size

    override fun get(index: Int): Item = items[index]

    /**
     * The index is ignored; null when no divider was given.
     */
    override fun divider(index: Int): Decorator? = divider
    override fun itemSize(index: Int): ItemSize? = itemSize

    override fun isContentTheSame(other: Item): Boolean =
        other is SimpleItemList && items.isContentTheSame(other.items)
}
