/*
 * Holds at most one item as a list section. forEach passes the item on only while it is non-null
 * and isVisible is true, and the section never has an item divider.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item

data class MutableItemSection(
    override val id: Any,
    override val itemSize: ItemSize?,
    var item: Item?,
    var isVisible: Boolean = true
) : MutableItemList.Section {
    override val itemDivider: Decorator?
        get() = null

    override fun forEach(callback: (Item) -> Unit) {
        item?.takeIf { isVisible }?.let(callback)
    }
}
