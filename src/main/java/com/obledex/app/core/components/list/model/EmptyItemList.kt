/*
 * A single shared list of size zero; get throws IndexOutOfBoundsException for every index.
 */
package com.obledex.app.core.components.list.model

import com.obledex.app.core.models.list.Item

/**
 * The [ItemList] without items.
 */
object EmptyItemList : ItemList {
    override val size: Int = 0

    override fun get(index: Int): Item = throw IndexOutOfBoundsException("EmptyItemList has no item at $index")
}
