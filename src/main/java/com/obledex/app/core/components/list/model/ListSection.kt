/*
 * Holds one list section with optional header, sizes, dividers and sort order, and passes its
 * items to the wider addToItems overload; withItems returns a copy with new items.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item

data class ListSection(
    override val id: Any = UnitId,
    override val itemSize: ItemSize? = null,
    override val itemDivider: Decorator? = null,
    override val sectionDivider: Decorator? = null,
    val header: Item? = null,
    override val items: List<Item>,
    val comparator: Comparator<Item>? = null,
) : AbstractListSection {
    override fun withItems(items: List<Item>) = copy(items = items)
    /**
     * Sorting makes a new list on each call, so the stored items keep their given order.
     */
    override fun addToItems(
        section: SectionItemList.Section,
        items: MutableList<SectionItemList.ItemHolder>,
        sectionDivider: Decorator?,
    ) = addToItems(
        section,
        header,
        if (comparator == null) this.items else this.items.sortedWith(comparator),
        items,
        sectionDivider,
    )
}
