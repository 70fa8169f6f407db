package com.obledex.app.core.models.list

import kotlin.reflect.KClass

/**
 * Creates new [ItemKey] using a String value.
 *
 * @param value Value of the [ItemKey]. It must be unique.
 */
fun itemKey(value: String): ItemKey = StringItemKey(value)

/**
 * Creates new [ItemKey] using an Id value and an [Item] class.
 *
 * @param id Id of the [Item]. It might be shared among multiple ItemKeys, but those ItemKeys
 * must correspond to instances of different [Item] classes.
 * @param itemClass The class of [Item] that is related to [id].
 */
fun itemKey(
    id: Any,
    itemClass: KClass<out Item>
): IdSectionItemKey = IdSectionItemKey(id, itemClass.simpleName!!)

/**
 * Returns true if both lists have the same size and, position by position, items with the
 * same id and the same content.
 */
fun List<Item>.isContentTheSame(other: List<Item>): Boolean =
    size == other.size && indices.all { i ->
        this[i].let { item ->
            other[i].let { otherItem ->
                item.id == otherItem.id && item.isContentTheSame(otherItem)
            }
        }
    }

/**
 * Replaces only the first item whose id matches. Example: ids [a, b, b] with a new b replaces
 * index 1 only.
 */
fun List<Item>.replace(item: Item): List<Item> {
    val index = indexOfFirst { it.id == item.id }
    // Returns the same list instance when nothing matches, otherwise a new list.
    if (index < 0) return this // Don't change list if no item with that id has been found.
    // Works on a copy, so the receiver is never modified.
    return toMutableList().apply { set(index, item) }
}

/**
 * Default way to compare items. They must have the same id.
 */
fun areItemsTheSame(item1: Item?, item2: Item?): Boolean =
    item1?.id.let { id1 -> id1 != null && id1 == item2?.id }
