package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey

data class SectionItemList(
    val emptyState: Item? = null,
    val sections: List<Section> = listOf(),
    val defaultItemSize: ItemSize? = null,
    val sectionDivider: Decorator? = null,
) : ItemList {

    interface Section {

        val id: Any
        val itemSize: ItemSize?
        val sectionDivider: Decorator?
        val itemDivider: Decorator?

        fun addToItems(section: Section, items: MutableList<ItemHolder>, sectionDivider: Decorator?): Boolean

        fun addItem(item: Item): Section

        fun updateItem(item: Item): Section

        fun updateAll(predicate: (item: Item, previous: Section) -> Item?): Section

        fun removeItem(id: ItemKey): Section

        fun removeAll(predicate: (item: Item, previous: Section) -> Boolean): Section

        fun findItem(id: ItemKey): Item?

    }

    data class ItemHolder(
        val item: Item,
        val section: Section? = null,
        val decorator: Decorator? = null
    )

    /**
     * Built once at construction: sections are flattened in order, each appending its own holders
     * and dividers.
     */
    private val items: List<ItemHolder> = run {
        val items = ArrayList<ItemHolder>()
        sections.forEach { section ->
            section.addToItems(section, items, sectionDivider)
        }
        // The empty state is shown only when no section produced any item
        emptyState?.takeIf { items.isEmpty() }?.let {
            items.add(ItemHolder(item = it))
        }
        items
    }
    /**
     * Fixed at construction, so later changes inside mutable sections do not change size.
     */
    override val size: Int = items.size

    override fun divider(index: Int): Decorator? = items[index].decorator

    /**
     * Holders without a section, such as the empty state, fall back to defaultItemSize.
     */
    override fun itemSize(index: Int): ItemSize? = items[index].section?.itemSize ?: defaultItemSize

    override fun get(index: Int): Item = items[index].item

}
