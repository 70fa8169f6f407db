/*
 * Presents one item as an ItemList of size one, answering membership checks by equality with that
 * item.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item

data class SingleItemList(
    val item: Item,
) : ItemList {

    override val size: Int = 1

    override fun get(index: Int): Item = when (index) {
        0 -> item
        else -> throw IndexOutOfBoundsException()
    }

    override fun contains(element: Item): Boolean = element == item
    /**
     * An empty collection gives true, as all holds vacuously.
     */
    override fun containsAll(elements: Collection<Item>): Boolean = elements.all { it == item }
    override fun isEmpty(): Boolean = false
}
