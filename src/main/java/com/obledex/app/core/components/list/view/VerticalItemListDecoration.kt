/*
 * Answers AbstractListDecoration's size and per-index divider queries from the current ItemList;
 * with no list set it reports 0 items and no dividers.
 */
package com.obledex.app.core.components.list.view

import android.content.Context
import com.obledex.app.core.android.recyclerview.AbstractListDecoration
import com.obledex.app.core.components.list.model.Decorator
import com.obledex.app.core.components.list.model.ItemList

internal class VerticalItemListDecoration(context: Context) : AbstractListDecoration(context) {

    var itemList: ItemList? = null

    override fun listSize(): Int = itemList?.size ?: 0

    override fun divider(index: Int): Decorator? = itemList?.divider(index)
}
