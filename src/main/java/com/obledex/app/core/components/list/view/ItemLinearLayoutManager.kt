/*
 * Linear layout manager that gives every child ItemLayoutParams, whatever params it arrived with,
 * so the as? cast in HorizontalItemListView finds them.
 */
package com.obledex.app.core.components.list.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class ItemLinearLayoutManager(
    context: Context,
    @RecyclerView.Orientation orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * The order of the branches matters: ItemLayoutParams are copied with topDivider, RecyclerView
     * params keep their margins, and plain ViewGroup.LayoutParams keep only width and height, so
     * (MATCH_PARENT, 40) ends up with zero margins.
     */
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams = when {
        lp is ItemLayoutParams -> ItemLayoutParams(lp)

        lp is RecyclerView.LayoutParams -> {
            ItemLayoutParams(lp as ViewGroup.MarginLayoutParams)
        }

        lp is ViewGroup.MarginLayoutParams -> ItemLayoutParams(lp)

        else -> ItemLayoutParams(lp)
    }

    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams =
        ItemLayoutParams(c, attrs)

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        ItemLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
