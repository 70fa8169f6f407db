/*
 * Extension functions that rebuild one section of a mutable section list in place to expand or
 * collapse either the whole section or a single item inside it. Each finds the first section whose
 * id equals the given id, replaces it with a modified copy, and passes every header or item it
 * changes through the caller's callback, with true when expanding and false when collapsing. An
 * unknown id or a section of the wrong type leaves the list unchanged.
 */
package com.obledex.app.core.utils

import com.obledex.app.core.components.list.model.AbstractListSection
import com.obledex.app.core.components.list.model.ExpandableListSection
import com.obledex.app.core.components.list.model.SectionItemList
import com.obledex.app.core.components.list.model.updateItem
import com.obledex.app.core.components.list.model.updateItems
import com.obledex.app.core.models.list.Item

/**
 * Returns a new list with this section placed ahead of the given ones.
 */
operator fun SectionItemList.Section.plus(sections: List<SectionItemList.Section>): List<SectionItemList.Section> {
    return listOf(this) + sections
}

operator fun SectionItemList.Section.plus(section: SectionItemList.Section): List<SectionItemList.Section> {
    return listOf(this, section)
}


/**
 * Collapses the section and, when expandedItem is given, also collapses that item inside it in the
 * same copy. Every path returns null, while expandSection returns the id on success.
 */
fun MutableList<SectionItemList.Section>.collapseSection(id: Any?, expandedItem: Item?, callback: (Item, Boolean)-> Item): Any? {

    if (id == null){
        return null
    }

    val index = indexOfFirst { it.id == id }
    if (index < 0) {
        return null
    }

    // Only ExpandableListSection has the isExpanded flag set by copy, so any other section type
    // ends the call with no change.
    val section: ExpandableListSection = get(index) as? ExpandableListSection ?: return null

    // A section without a header keeps a null header, and the callback runs only for a header that
    // is present.
    val header = section.header?.let { callback(it, false) }

    set(index, expandedItem?.let {
        section.copy(header = header, items = section.items.updateItem(callback(it, false)), isExpanded = false)
    } ?: section.copy(header = header, isExpanded = false))

    return null
}

/**
 * Marks the section expanded and updates its header, leaving its items as they are; returns the id
 * only when a matching expandable section was changed.
 */
fun MutableList<SectionItemList.Section>.expandSection(id: Any?, callback: (Item, Boolean)-> Item): Any? {

    if (id == null){
        return null
    }

    val index = indexOfFirst { it.id == id }
    if (index < 0) {
        return null
    }

    val section: ExpandableListSection = get(index) as? ExpandableListSection ?: return null

    val header = section.header?.let { callback(it, true) }

    set(index, section.copy(header = header, isExpanded = true))

    return id
}


/**
 * When prevItem is given, it is collapsed and item is expanded in a single write to the list.
 * Returns item on success, or null when no AbstractListSection matches the id.
 */
fun MutableList<SectionItemList.Section>.expandItem(id: Any, item: Item, prevItem: Item?, callback: (Item, Boolean)-> Item): Item? {
    val index = indexOfFirst { it.id == id }
    if (index < 0) {
        return null
    }

    val section: AbstractListSection = get(index) as? AbstractListSection ?: return null

    if (prevItem == null) {
        set(index, section.withItems(section.items.updateItem(
            callback(item, true)
        )))

    } else {
        set(index, section.withItems(section.items.updateItems(
            callback(item, true), callback(prevItem, false))
        ))
    }

    return item
}


/**
 * Returns null both after collapsing the item and when no section matched.
 */
fun MutableList<SectionItemList.Section>.collapseItem(id: Any, item: Item, callback: (Item, Boolean)-> Item): Item? {
    val index = indexOfFirst { it.id == id }
    if (index < 0) {
        return null
    }

    val section: AbstractListSection = get(index) as? AbstractListSection ?: return null

    set(index, section.withItems(section.items.updateItem(
        callback(item, false))
    ))

    return null
}
