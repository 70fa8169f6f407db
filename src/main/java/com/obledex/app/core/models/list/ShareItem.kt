/*
 * A list item for one share type with a busy flag; content comparison checks only type and busy,
 * not id or handler.
 */
package com.obledex.app.core.models.list

data class ShareItem(
    val type: ShareItemType,
    val isBusy: Boolean = false,
    override val id: ItemKey = itemKey(type, ShareItem::class),
    val onClicked: ((ShareItem) -> Unit)? = null
) : Item {
    override fun isContentTheSame(other: Item): Boolean {
        val otherItem = other as? ShareItem
        return otherItem != null && otherItem.type == this.type && otherItem.isBusy == this.isBusy
    }
}
