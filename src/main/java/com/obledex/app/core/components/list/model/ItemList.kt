/*
 * Adapts any source with indexed get and size into a read-only List of Item. Searching, emptiness
 * and iteration are built from those two members using linear scans with equality, and itemSize
 * and divider give per-index extras that default to null.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item

/**
 * List of [Item]s.
 *
 * Doesn't support removal, addition and modification.
 */
interface ItemList : List<Item> {
    override fun get(index: Int): Item
    override val size: Int
    override fun contains(element: Item): Boolean {
        for (i in 0..<size) {
            if (get(i) == element) {
                return true
            }
        }
        return false
    }

    override fun containsAll(elements: Collection<Item>): Boolean {
        for (e in elements) {
            // Each element starts its own full scan, so the cost grows with both sizes, and an
            // empty collection gives true.
            if (!any { it == e }) {
                return false
            }
        }
        return true
    }

    fun itemSize(index: Int): ItemSize? = null
    override fun indexOf(element: Item): Int {
        for (i in 0..<size) {
            if (get(i) == element) {
                return i
            }
        }
        return -1
    }

    override fun isEmpty(): Boolean = size == 0
    override fun iterator(): Iterator<Item> = ItemListIterator(this)
    override fun lastIndexOf(element: Item): Int {
        // Scans backward from the end: with size 3 it checks indices 2, 1 and 0 and returns the
        // first match, which is the last occurrence.
        var index = size
        while (index > 0) {
            if (get(--index) == element) {
                return index
            }
        }
        return -1
    }

    override fun listIterator(): ListIterator<Item> = ItemListIterator(this)
    override fun listIterator(index: Int): ListIterator<Item> = ItemListIterator(this, index)
    override fun subList(fromIndex: Int, toIndex: Int): List<Item> {
        TODO("Not yet implemented")
    }
    fun divider(index: Int): Decorator? = null
    /**
     * The cursor sits between elements: from 0, next returns item 0 and moves to 1, after which
     * previous returns item 0 again.
     */
    private class ItemListIterator(private val list: ItemList, private var index: Int = 0) : ListIterator<Item> {
        override fun hasNext(): Boolean = index < list.size
        override fun hasPrevious(): Boolean = index > 0
        override fun next(): Item = list[index++]
        override fun nextIndex(): Int = index
        override fun previous(): Item = list[--index]
        override fun previousIndex(): Int = index - 1

    }
}
