/*
 * Flattens mutable sections into one indexed ItemList. toItemList walks the sections in order and
 * wraps each item in a holder that records its section and the divider drawn before it. The
 * private list then reads items, dividers and sizes back from those holders.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item

data class MutableItemList(
    val emptyState: Item? = null,
    val sections: MutableList<Section> = mutableListOf(),
    val defaultItemSize: ItemSize? = null,
    val sectionDivider: Decorator? = null,
) {
    interface Section {
        val id: Any
        val itemSize: ItemSize?
        val itemDivider: Decorator?
        fun forEach(function: (Item) -> Unit)
    }

    operator fun get(id: Any): Section? = sections.find { it.id == id }

    inline fun <reified T : Section> section(id: Any): T? =
        sections.filterIsInstance<T>().find { it.id == id }

    private data class ItemHolderList(
        val items: List<ItemHolder>,
        val defaultItemSize: ItemSize? = null,
    ) : ItemList {
        override val size: Int = items.size
        override fun get(index: Int): Item = items[index].item
        override fun divider(index: Int): Decorator? = items[index].decorator
        /**
         * Only the empty-state holder has no section, so it always falls back to defaultItemSize.
         */
        override fun itemSize(index: Int): ItemSize? =
            items[index].section?.itemSize ?: defaultItemSize
    }

    private data class ItemHolder(
        val item: Item,
        val section: Section? = null,
        val decorator: Decorator? = null,
    )

    fun toItemList(): ItemList {
        val items = mutableListOf<ItemHolder>()
        sections.forEach { section ->
            val offset = items.size
            section.forEach { item ->
                items.add(
                    ItemHolder(
                        item = item,
                        section = section,
                        // No divider for the very first item or the one right after a section start
                        decorator = when {
                            items.isEmpty() -> null
                            // isEmpty is tested first, so a sectionDivider never comes before the
                            // very first item. Example: after three items a section starts at
                            // offset 3, so index 3 gets sectionDivider, index 4 gets null and
                            // index 5 gets that section's itemDivider.
                            items.size == offset -> sectionDivider
                            items.size == offset + 1 -> null
                            else -> section.itemDivider
                        },
                    )
                )
            }
        }
        /**
         * The empty state is added only when no section gave any item, and it carries no divider.
         */
        emptyState?.takeIf { items.isEmpty() }?.let {
            items.add(ItemHolder(item = it))
        }
        return ItemHolderList(items = items, defaultItemSize = defaultItemSize)
    }
}
