/*
 * Inflates a horizontal item list binding and sizes its recycler view for each bound ItemList. The
 * caller-supplied sizeMapping runs on every bind, so item width, edge and between spacing, and
 * height can differ from list to list. The item width and spacing are applied before the list is
 * handed to the binding.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.mvvm.AbstractViewController
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.ui.foundation.databinding.HorizontalItemListBinding

class HorizontalItemListViewController(
    layoutInflater: LayoutInflater,
    context: Context,
    private val sizeMapping: (ItemList) -> SizeMapping,
    private val layoutHeight: Int? = null,
    lifecycleOwner: LifecycleOwner
)
    : AbstractViewController<HorizontalItemListBinding, ItemList>(context) {

    /**
     * The lifecycle owner goes on both the binding and the recycler view, so each of them can
     * observe lifecycle-bound data.
     */
    override val binding: HorizontalItemListBinding = HorizontalItemListBinding.inflate(layoutInflater, null, false).apply {
        this.lifecycleOwner = lifecycleOwner
        recyclerView.lifecycleOwner = lifecycleOwner
    }

    override fun onBind(viewModel: ItemList?) {
        // A null list is ignored, so the previous sizes and view model stay in place.
        viewModel ?: return
        val mapping = sizeMapping(viewModel)

        binding.recyclerView.fixedItemWidth = mapping.fixedItemWidth
        binding.recyclerView.spacingEdge = mapping.spacingEdge
        binding.recyclerView.spacingBetween = mapping.spacingBetween
        // A null height in the mapping falls back to the constructor height, then to WRAP_CONTENT.
        binding.recyclerView.layoutParams.height = mapping.layoutHeight ?: layoutHeight ?: ViewGroup.LayoutParams.WRAP_CONTENT

        binding.viewModel = viewModel
    }

    /**
     * Sizing returned by sizeMapping for one list. A null layoutHeight defers to the controller's
     * own height.
     */
    data class SizeMapping(
        val fixedItemWidth: Int,
        val spacingEdge: Int,
        val spacingBetween: Int,
        val layoutHeight: Int? = null
    )
}
