package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey

/**
 * Null when no section has the id, or when the first match is not a T.
 */
inline fun <reified T : SectionItemList.Section> SectionItemList.section(id: Any): T? {
    return sections.firstOrNull { it.id == id } as? T
}

/**
 * Without a predicate, the item replaces the item with its id in every section. With a predicate,
 * only items for which it returns true are replaced.
 */
fun SectionItemList.updateItem(
    item: Item,
    predicate: ((item: Item, section: SectionItemList.Section) -> Boolean)? = null
): SectionItemList {
    if (predicate == null) {
        val sections: MutableList<SectionItemList.Section> = ArrayList(sections)
        sections.forEachIndexed { index, current ->
            current.updateItem(item)?.also {
                sections[index] = it
            }
        }
        return copy(sections = sections)
    } else {
        return updateAll { current, section ->
            if (item.id == current.id && predicate(current, section)) item else null
        }
    }
}

fun SectionItemList.updateItems(vararg items: Item): SectionItemList {
    // The sections are copied, so the receiver is untouched. Each item is applied on top of the
    // changes made by the earlier ones.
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

fun SectionItemList.findItemOrNull(id: ItemKey): Item? {
    // The first section containing the id wins; return@forEach moves on to the next section.
    sections.forEach { current ->
        return current.findItem(id) ?: return@forEach
    }
    return null
}

fun SectionItemList.edit(callback: SectionItemListBuilder.() -> Unit): SectionItemList {
    // The builder works on a copy, so this list never changes.
    val sections: MutableList<SectionItemList.Section> = ArrayList(sections)
    val builder = SectionItemListBuilder(sections)
    // The size check catches sections added or removed directly on the builder's list, which do
    // not set mutated.
    callback(builder)
    // Only create a new list when the builder changed something.
    return if (builder.mutated || sections.size != this.sections.size) copy(sections = sections) else this
}
