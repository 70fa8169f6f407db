/*
 * Models a section backed by a list of items, with edits that rebuild the section through
 * withItems and return null when nothing changed. addToItems flattens the section into ItemHolder
 * rows, attaching Decorator dividers that depend on the row's position and on whether earlier
 * sections already added rows. Lookups and removals match items by id.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey

interface AbstractListSection : SectionItemList.Section {

    val items: List<Item>

    override fun addItem(item: Item): SectionItemList.Section {
        val newItems = items.toMutableList()
        // Dropping same-id items before appending keeps ids unique, so re-adding an item moves it
        // to the end.
        newItems.removeAll { it.id == item.id }
        newItems.add(item)
        return withItems(newItems)
    }

    /**
     * @return false when this section has no items
     */
    fun addToItems(
        section: SectionItemList.Section,
        header: Item?,
        items: List<Item>,
        destination: MutableList<SectionItemList.ItemHolder>,
        sectionDivider: Decorator?
    ): Boolean {
        // Only this.items is checked for emptiness, not the items argument that is actually added.
        if (this.items.isEmpty()) return false

        if (header != null) {
            // The section's own divider wins over the passed one, and neither applies when
            // destination is empty, so the first row of the whole list has no divider above it.
            destination.add(SectionItemList.ItemHolder(
                header,
                section,
                this.sectionDivider?.takeIf { destination.isNotEmpty() } ?: sectionDivider?.takeIf { destination.isNotEmpty() }
            ))
        }
        items.forEachIndexed { index, item ->
            destination.add(
                SectionItemList.ItemHolder(
                    item,
                    section,
                    when {
                        // Example: destination holds three rows and there is no header, so row a
                        // gets the section divider and row b gets itemDivider; with a header, a
                        // gets null because the header already carries the divider.
                        header == null && index == 0 && destination.isNotEmpty() -> this.sectionDivider?.takeIf { destination.isNotEmpty() } ?: sectionDivider?.takeIf { destination.isNotEmpty() }
                        header != null && index == 0 -> null
                        header == null && index == 1 -> itemDivider
                        else -> itemDivider
                    }
                )
            )
        }
        return true
    }

    override fun updateItem(item: Item): SectionItemList.Section? {
        val index = this.items.indexOfFirst { it.id == item.id }
        if (index < 0) return null
        val newItems = this.items.toMutableList()
        newItems[index] = item
        return withItems(newItems)
    }

    override fun updateAll(predicate: (Item, SectionItemList.Section) -> Item?): SectionItemList.Section? {
        var newItems: MutableList<Item>? = null
        // The copy is made lazily on the first non-null result and then reused, so with no
        // replacements no copy is made and null is returned.
        this.items.forEachIndexed { index, item ->
            predicate(item, this)?.let { newItem ->
                (newItems ?: items.toMutableList())
                    .apply {
                        newItems = this
                    }[index] = newItem
            }
        }
        return newItems?.let(::withItems)
    }

    override fun removeAll(predicate: (Item, SectionItemList.Section) -> Boolean): SectionItemList.Section? {
        val removeItems = items.filter {
            predicate(it, this)
        }
        if (removeItems.isEmpty()) return null

        // Filters by reference rather than equality, so only the exact instances the predicate
        // matched are dropped.
        return withItems(items.filter { itemRef ->
            removeItems.none { removeRef ->
                removeRef === itemRef
            }
        })
    }

    override fun removeItem(id: ItemKey): SectionItemList.Section? {
        // Only the first item with this id is removed.
        val index = this.items.indexOfFirst { it.id == id }
        if (index < 0) return null
        val newItems = this.items.toMutableList()
        newItems.removeAt(index)
        return withItems(newItems)
    }

    override fun findItem(id: ItemKey): Item? {
        return items.find { it.id == id }
    }

    fun withItems(items: List<Item>): SectionItemList.Section

}
