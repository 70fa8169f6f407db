/*
 * Models a section holding at most one item, for use in a SectionItemList. Implementers supply
 * item and withItem, and every edit returns the section that withItem builds. Most edit methods
 * return null when nothing changed: no item, a different id, or a predicate that declines.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey

interface AbstractItemSection : SectionItemList.Section {

    val item: Item?

    override fun addItem(item: Item): SectionItemList.Section {
        // Replaces the current item whatever its id, unlike updateItem, which needs matching ids.
        return withItem(item)
    }

    override fun updateItem(item: Item): SectionItemList.Section? {
        if (this.item?.id != item.id) return null
        return withItem(item)
    }

    override fun updateAll(predicate: (Item, SectionItemList.Section) -> Item?): SectionItemList.Section? {
        val it = this.item ?: return null
        val new = predicate(it, this) ?: return null
        return withItem(new)
    }

    override fun removeAll(
        predicate: (
            Item,
            SectionItemList.Section
        ) -> Boolean
    ): SectionItemList.Section? {
        val item = this.item ?: return null
        if (!predicate(item, this)) return null
        return withItem(null)
    }

    override fun removeItem(id: ItemKey): SectionItemList.Section? {
        if (item?.id != id) return null
        return withItem(null)
    }

    override fun findItem(id: ItemKey): Item? {
        return item?.takeIf { it.id == id }
    }

    fun withItem(item: Item?): SectionItemList.Section

}
