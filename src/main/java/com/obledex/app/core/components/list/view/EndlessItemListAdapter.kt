package com.obledex.app.core.components.list.view

import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.mvvm.ListViewMapping
import com.obledex.app.core.android.mvvm.ViewControllerMapping
import com.obledex.app.core.android.recyclerview.ItemListAdapter
import com.obledex.app.core.models.list.Item

/**
 * Shows the real list repeated without end. Position p maps to p % realItemCount, e.g. with 3
 * items, position 7 shows item 1. The reported count is Int.MAX_VALUE, or 0 when the list is empty.
 */
internal class EndlessItemListAdapter(
    mapping: ListViewMapping,
    controllerMapping: ViewControllerMapping? = null,
    lifecycleOwner: LifecycleOwner,
) : ItemListAdapter(mapping, controllerMapping, lifecycleOwner) {
    private val realItemCount: Int
        get() = super.getItemCount()

    override fun getItemId(position: Int): Long {
        return super.getItemId(position % realItemCount)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position % realItemCount)
    }

    override fun getItem(position: Int): Item {
        return super.getItem(position % realItemCount)
    }

    override fun getItemCount(): Int {
        return if (realItemCount == 0) 0 else Int.MAX_VALUE
    }
}
