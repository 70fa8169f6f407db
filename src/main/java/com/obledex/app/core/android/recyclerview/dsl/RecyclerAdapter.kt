/*
 * Maps each item to a view type by its runtime class and builds rows from the matching RowSpec in
 * Config. Items with no registered class, and null items, fall back to an empty full-width,
 * wrap-content view, so an unknown type still yields a row instead of failing.
 */
package com.obledex.app.core.android.recyclerview.dsl

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.android.recyclerview.AbstractModelViewAdapter
import com.obledex.app.core.android.recyclerview.ModelViewHolder
import com.obledex.app.core.models.list.Item

internal class RecyclerAdapter<I : Item>(
    val context: Context,
    val config: Config<I>,
) : AbstractModelViewAdapter() {

    private val creatorContext = CreatorContext(context)

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        // Type -1 has no RowSpec, so null items and unregistered classes both end up with the
        // placeholder views below.
        item ?: return -1

        return config.viewTypes[item::class] ?: -1
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): View {
        return config.rowSpecs[viewType]?.createView(creatorContext)
                ?: View(context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT,
                    )
                }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelViewHolder {
        // The holder built here shares one CreatorContext with every other row of this adapter.
        return config.rowSpecs[viewType]?.createViewHolder(creatorContext)
                ?: ModelViewHolder(View(context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT,
                    )
                })
    }

}
