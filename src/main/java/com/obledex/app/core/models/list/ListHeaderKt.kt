@file:JvmName("ListHeaderKt")

package com.obledex.app.core.models.list

/**
 * Inserts a header before the given items.
 */
operator fun ListHeader.plus(items: List<Item>): List<Item> = listOf(this) + items

/**
 * Inserts a header before the given item.
 */
operator fun ListHeader.plus(item: Item): List<Item> = listOf(this, item)
