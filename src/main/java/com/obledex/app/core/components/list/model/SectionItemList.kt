/*
 * Flattens a list of sections into one index-addressable ItemList. During construction each
 * section appends its ItemHolders, and get, divider and itemSize read from that snapshot. The
 * extension functions never change this instance. They copy the section list, swap in each section
 * whose update call returns non-null, and wrap the result in a new SectionItemList, which builds
 * its own snapshot.
 */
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

        /**
         * Callers treat null as "no change" and keep the existing section in that case.
         */
        fun updateItem(item: Item): Section?

        fun updateAll(predicate: (item: Item, previous: Section) -> Item?): Section?

        fun removeItem(id: ItemKey): Section?

        fun removeAll(predicate: (item: Item, previous: Section) -> Boolean): Section?

        fun findItem(id: ItemKey): Item?

    }

    data class ItemHolder(
        val item: Item,
        val section: Section? = null,
        val decorator: Decorator? = null
    )

    /**
     * Built once at construction, so size and every index lookup reflect the sections as they were
     * at that moment.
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
    override val size: Int = items.size

    override fun divider(index: Int): Decorator? = items[index].decorator

    /**
     * Falls back to defaultItemSize for the empty-state holder, which has no section, and for
     * sections with no itemSize of their own.
     */
    override fun itemSize(index: Int): ItemSize? = items[index].section?.itemSize ?: defaultItemSize

    override fun get(index: Int): Item = items[index].item

}

/**
 * Only the first section with this id is considered. If that section is not a T, the result is
 * null, even when a later section with the same id is a T.
 */
inline fun <reified T : SectionItemList.Section> SectionItemList.section(id: Any): T? {
    return sections.firstOrNull { it.id == id } as? T
}

fun SectionItemList.updateItem(
    item: Item,
    predicate: ((item: Item, section: SectionItemList.Section) -> Boolean)? = null
): SectionItemList {
    // Without a predicate, every section is offered the item. If the same id appears in several
    // sections, all of them are replaced.
    if (predicate == null) {
        val sections: MutableList<SectionItemList.Section> = ArrayList(sections)
        sections.forEachIndexed { index, current ->
            current.updateItem(item)?.also {
                sections[index] = it
            }
        }
        return copy(sections = sections)
    } else {
        // With a predicate, an item is replaced only where its id matches and the predicate
        // accepts the current item and its section.
        return updateAll { current, section ->
            if (item.id == current.id && predicate(current, section)) item else null
        }
    }
}

fun SectionItemList.updateItems(vararg items: Item): SectionItemList {
    val sections: MutableList<SectionItemList.Section> = ArrayList(sections)
    // Items are applied in order, so a later item with a repeated id overwrites the result of an
    // earlier one.
    items.forEach { item ->
        sections.forEachIndexed { index, current ->
            current.updateItem(item)?.also {
                sections[index] = it
            }
        }
    }
    return copy(sections = sections)
}

fun SectionItemList.updateItems(items: Collection<Item>): SectionItemList {
    val sections: MutableList<SectionItemList.Section> = ArrayList(sections)
    items.forEach { item ->
        sections.forEachIndexed { index, current ->
            current.updateItem(item)?.also {
                sections[index] = it
            }
        }
    }
    return copy(sections = sections)
}

fun SectionItemList.updateAll(callback: (current: Item, section: SectionItemList.Section) -> Item?): SectionItemList {
    val sections: MutableList<SectionItemList.Section> = ArrayList(sections)
    sections.forEachIndexed { index, current ->
        current.updateAll(callback)?.also {
            sections[index] = it
        }
    }
    return copy(sections = sections)
}

/**
 * Returns the first hit in section order. return@forEach moves on to the next section when
 * findItem gives null.
 */
fun SectionItemList.findItemOrNull(id: ItemKey): Item? {
    sections.forEach { current ->
        return current.findItem(id) ?: return@forEach
    }
    return null
}

fun SectionItemList.edit(callback: SectionItemListBuilder.() -> Unit): SectionItemList {
    // The builder edits this copy, so the receiver's own section list is left untouched.
    val sections: MutableList<SectionItemList.Section> = ArrayList(sections)
    val builder = SectionItemListBuilder(sections)
    callback(builder)
    // Only create a new list when the builder changed something.
    return if (builder.mutated || sections.size != this.sections.size) copy(sections = sections) else this
}
