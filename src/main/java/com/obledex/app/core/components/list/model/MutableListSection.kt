/*
 * A list section with an optional header and an editable list of items. forEach emits the header
 * and then the items, sorted on the fly when a comparator is set. The update functions replace
 * entries in place.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item

data class MutableListSection(
    override val id: Any,
    override val itemSize: ItemSize? = null,
    override val itemDivider: Decorator? = null,
    val header: Item? = null,
    val items: MutableList<Item> = mutableListOf(),
    val comparator: Comparator<Item>? = null
) : MutableItemList.Section {

    override fun forEach(callback: (Item) -> Unit) {
        // If there are no items, the header is suppressed as well, so an empty section emits
        // nothing.
        if (items.isEmpty()) {
            return
        }
        header?.let(callback)
        val comparator = this.comparator
        if (comparator == null) {
            items.forEach(callback)
        } else {
            // sortedWith sorts a copy, so the stored items keep their insertion order and only the
            // emitted order changes.
            items.sortedWith(comparator).forEach(callback)
        }
    }

    fun update(callback: (Item) -> Item?) {
        items.forEachIndexed { index, item ->
            callback(item)?.let { updatedItem ->
                items[index] = updatedItem
            }
        }
    }

    /**
     * Every entry with a matching id that is also a T gets replaced, not just the first one.
     * Same-id entries of another type are skipped. Returns true if at least one entry was
     * replaced.
     */
    inline fun <reified T : Item> updateItem(item: T, noinline callback: (T) -> T): Boolean {
        var updated = false
        items.forEachIndexed { index, other ->
            if (other.id == item.id) {
                (other as? T)?.let {
                    items[index] = callback.invoke(it)
                    updated = true
                }
            }
        }
        return updated
    }
}
