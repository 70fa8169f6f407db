package com.obledex.app.core.components.list.model

/**
 * An ItemList that can report an expanded item index, which may be null.
 */
interface ExpandableItemList : ItemList {

    fun getExpandedItemIndex(): Int?

}
