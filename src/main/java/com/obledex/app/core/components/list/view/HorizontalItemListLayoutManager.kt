/*
 * Lays items out horizontally. Before each child is measured, it applies the decoration's fixed
 * item width when that width is positive and lets the decoration set the child's spacing margins,
 * so measurement includes them. It tracks the attached adapter because the decoration needs its
 * item count to find the last position.
 */
package com.obledex.app.core.components.list.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class HorizontalItemListLayoutManager(
    context: Context,
    private val decoration: HorizontalItemDecoration,
) : ItemLinearLayoutManager(context, HORIZONTAL, false) {
    /**
     * Null until an adapter is attached; while null, children keep whatever margins they had.
     */
    private var currentAdapter: RecyclerView.Adapter<*>? = null

    override fun onAdapterChanged(
        oldAdapter: RecyclerView.Adapter<*>?,
        newAdapter: RecyclerView.Adapter<*>?,
    ) {
        super.onAdapterChanged(oldAdapter, newAdapter)
        currentAdapter = newAdapter
    }

    override fun measureChild(child: View, widthUsed: Int, heightUsed: Int) {
        if (decoration.fixedItemWidth > 0) {
            child.layoutParams.width = decoration.fixedItemWidth
        }
        currentAdapter?.let {
            (child.layoutParams as? ItemLayoutParams)?.let { params ->
                decoration.updateItemLayoutParams(params, params.viewLayoutPosition, it) // adds margins for spacing
            }
        }
        super.measureChild(child, widthUsed, heightUsed)
    }

    /**
     * Same preparation as measureChild, so spacing applies whichever measuring call is used.
     */
    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        if (decoration.fixedItemWidth > 0) {
            child.layoutParams.width = decoration.fixedItemWidth
        }
        currentAdapter?.let {
            (child.layoutParams as? ItemLayoutParams)?.let { params ->
                decoration.updateItemLayoutParams(params, params.viewLayoutPosition, it) // adds margins for spacing
            }
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed)
    }

}
