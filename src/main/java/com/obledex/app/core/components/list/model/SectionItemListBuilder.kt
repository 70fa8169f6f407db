/*
 * Applies item edits to a mutable list of sections, one section at a time. Each edit calls a
 * Section method that returns either a new section or null. A non-null result overwrites that
 * index and sets mutated, while null leaves the entry alone. Edits by section id touch every
 * section with an equal id, and an id that matches no section changes nothing.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.components.list.model.SectionItemList.Section
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey

data class SectionItemListBuilder(
    val sections: MutableList<Section>
) {
    /**
     * Becomes true once any operation replaces a section, and nothing in this class clears it.
     */
    internal var mutated = false

    /**
     * Returns true if at least one section came back replaced, so a predicate that matches nothing
     * yields false.
     */
    fun removeAll(predicate: (Item, Section) -> Boolean): Boolean {
        var modified = false
        sections.forEachIndexed { index, current ->
            current.removeAll(predicate)?.also {
                sections[index] = it
                mutated = true
            }?.run {
                modified = true
            }
        }
        return modified
    }

    fun add(item: Item, sectionId: Any) {
        sections.forEachIndexed { index, current ->
            if (sectionId == current.id) {
                current.addItem(item)?.also {
                    sections[index] = it
                    mutated = true
                }
            }
        }
    }

    /**
     * The callback sees each item together with its section, and a replaced section drives both
     * mutated and the returned flag.
     */
    fun update(callback: (item: Item, section: Section) -> Item?): Boolean {
        var modified = false
        sections.forEachIndexed { index, current ->
            current.updateAll(callback)?.also {
                sections[index] = it
                mutated = true
            }?.run {
                modified = true
            }
        }
        return modified
    }

    fun update(item: Item, sectionId: Any) {
        sections.forEachIndexed { index, current ->
            if (sectionId == current.id) {
                current.updateItem(item)?.also {
                    sections[index] = it
                    mutated = true
                }
            }
        }
    }

    // Items that are not instances of T are left unchanged.
    inline fun <reified T : Item> updateInstancesOf(noinline callback: (item: T, section: Section) -> Item?) {
        update { item, section -> (item as? T)?.let { callback(it, section) } }
    }

    /**
     * Only items of type T whose id equals id reach callback, and the result is true when some
     * section was replaced.
     */
    inline fun <reified T : Item> updateItem(id: ItemKey, noinline callback: (item: T) -> Item): Boolean {
        return update { item, _ -> (item as? T)?.takeIf { it.id == id }?.let { callback(it) } }
    }

    /**
     * With equal section ids the item is updated where it is. Otherwise a single pass removes it
     * by id from the source and adds it to the target, so a target id that matches no section
     * leaves the item removed only.
     */
    fun move(item: Item, fromSectionId: Any, toSectionId: Any) {
        if (fromSectionId == toSectionId) {
            sections.forEachIndexed { index, current ->
                if (fromSectionId == current.id) {
                    current.updateItem(item)?.also {
                        sections[index] = it
                        mutated = true
                    }
                }
            }
        } else {
            sections.forEachIndexed { index, current ->
                if (current.id == fromSectionId) {
                    current.removeItem(item.id)?.also {
                        sections[index] = it
                        mutated = true
                    }
                } else if (current.id == toSectionId) {
                    current.addItem(item)?.also {
                        sections[index] = it
                        mutated = true
                    }
                }
            }
        }
    }
}
