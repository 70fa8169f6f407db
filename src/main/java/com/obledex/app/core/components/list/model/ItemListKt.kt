/*
 * Extension helpers for building item lists and for returning edited copies of item lists. The
 * update and remove helpers find entries by comparing each item's id with a key. They return a new
 * list when they change something. When nothing matches, they usually return the receiver
 * unchanged, so callers can compare by identity to see whether anything changed.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.utils.indexOfFirstOrNull

fun ItemList.lastOrNull(): Item? = if (size == 0) null else this[size - 1]

fun ItemList.firstOrNull(): Item? = if (size == 0) null else this[0]

val Item.itemList: ItemList
    get() = SingleItemList(this)

val List<Item>.itemList: ItemList
    get() = ItemListWrapper(this)

val List<Item>.reversedItemList: ItemList
    get() = ItemListWrapper(reversed())

fun List<Item>.asItemList(itemSize: ItemSize? = null, divider: Decorator? = null): ItemListWrapper =
    ItemListWrapper(this, itemSize = itemSize, divider = divider)

/**
 * Only the first item with a matching id is replaced. If no id matches, the same list instance is
 * returned and no copy is made.
 */
fun List<Item>.updateItem(item: Item): List<Item> {
    val index = indexOfFirst { it.id == item.id }
    if (index < 0) {
        return this
    }
    return toMutableList()
        .apply { set(index, item) }
}

/**
 * The `return this` calls inside the lambda are non-local returns from this inline function. They
 * discard the copy and return the original list when the item is not a T or when the callback
 * gives back null.
 */
inline fun <reified T : Item> List<Item>.updateItem(key: ItemKey, callback: (T) -> Item?): List<Item> {
    val index = indexOfFirst { it.id == key }
    if (index < 0) {
        return this
    }
    return toMutableList()
        .also { it[index] = ((get(index) as? T) ?: return this)
            .let(callback) ?: return this }
}

/**
 * This works like updateItem, but it keeps the element type M, so the result stays a List<M>.
 */
inline fun <reified T : M, M : Item> List<M>.updateItemOf(key: ItemKey, callback: (T) -> M?): List<M> {
    val index = indexOfFirst { it.id == key }
    if (index < 0) {
        return this
    }
    return toMutableList()
        .also { it[index] = ((get(index) as? T) ?: return this)
            .let(callback) ?: return this }
}

/**
 * This always copies the list. An item whose id is not found is skipped. If two arguments share an
 * id, the later one wins.
 */
fun List<Item>.updateItems(vararg items: Item): List<Item> =
    toMutableList().apply {
        for (item in items) {
            set(indexOfFirst { it.id == item.id }.takeIf { it >= 0 } ?: continue, item)
        }
    }

fun List<Item>.indexOfItem(predicate: (Item) -> Boolean): Int? =
    indexOfFirst(predicate).takeIf { it >= 0 }

fun List<Item>.indexOfItem(key: ItemKey): Int? =
    indexOfFirst { it.id == key }.takeIf { it >= 0 }

/**
 * This is a linear scan that uses only the size and indexed get of the ItemList.
 */
fun ItemList.indexOfItem(key: ItemKey): Int? {
    for (i in 0 until size) {
        if (this[i].id == key) {
            return i
        }
    }
    return null
}

/**
 * Unlike the List versions, this returns null when the id is missing, when the item is not a T, or
 * when the callback gives back null. On success, copy keeps itemSize and divider.
 */
inline fun <reified T : Item> ItemListWrapper.updateItem(id: ItemKey, callback: (T) -> Item?): ItemListWrapper? {
    val index = items.indexOfFirst { it.id == id }
    if (index < 0) {
        return null
    }
    return (items[index] as? T)?.let(callback)?.let { newItem ->
        copy(items = items
            .toMutableList()
            .also { it[index] = newItem }
        )
    }
}

/**
 * The existence check avoids a copy when the key is absent. Once the key is found, every element
 * with that id is removed, not only the first one.
 */
inline fun <reified T : Item> List<T>.removeAll(key: ItemKey): List<T> {
    indexOfFirstOrNull { it.id == key } ?: return this
    return toMutableList()
        .apply {
            removeAll { it.id == key }
        }

}
