/*
 * Extensions that read a BindableViewHolder's model: an unchecked cast to T, and the Item id, or
 * null when the model is not an Item.
 */
@file:JvmName("BindableViewHolderKt")

package com.obledex.app.core.android.recyclerview

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey

inline fun <reified T> BindableViewHolder<*>.model(): T {
    return getModel() as T
}

fun BindableViewHolder<*>.getItemKey(): ItemKey? {
    val item: Item = getModel() as? Item ?: return null
    return item.id
}
