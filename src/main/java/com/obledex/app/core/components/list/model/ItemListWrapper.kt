/*
 * Adapts a plain list to ItemList. It applies one shared item size and one shared divider to every
 * position.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item

data class ItemListWrapper(
    val items: List<Item>,
    val itemSize: ItemSize? = null,
    val divider: Decorator? = null
) : ItemList {

    override val size: Int = items.size

    override fun itemSize(index: Int): ItemSize? = itemSize

    /**
     * Position 0 gets no divider, so dividers appear only between items.
     */
    override fun divider(index: Int): Decorator? =
        if (index == 0) null else divider

    override fun get(index: Int): Item = items[index]

    override fun contains(element: Item): Boolean = items.contains(element)

    override fun containsAll(elements: Collection<Item>): Boolean = items.containsAll(elements)

    override fun isEmpty(): Boolean = items.isEmpty()
}
