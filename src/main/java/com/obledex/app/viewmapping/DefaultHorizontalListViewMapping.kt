/*
 * Chooses a horizontal-list item layout from the item's type and size. Only ListHeader and
 * ShareItem are handled, and any other item throws IllegalArgumentException.
 */
package com.obledex.app.viewmapping

import com.obledex.app.core.android.mvvm.ListViewMapping
import com.obledex.app.core.components.list.model.ItemSize
import com.obledex.app.core.models.list.ListHeader
import com.obledex.app.core.models.list.ShareItem
import com.obledex.app.feature.legacy.R

class DefaultHorizontalListViewMapping : ListViewMapping {

    /**
     * Only ItemSize.NORMAL takes the normal table, while null or any other size takes the small
     * one.
     */
    override fun layoutId(viewModel: Any, size: ItemSize?) =
        if (size == ItemSize.NORMAL) layoutIdNormal(viewModel) else layoutIdSmall(viewModel)

    private fun layoutIdNormal(viewModel: Any) = when (viewModel) {
        is ListHeader -> R.layout.big_list_header
        is ShareItem -> R.layout.share_item
        else -> throw IllegalArgumentException("no layout for $viewModel")
    }

    /**
     * Gives the same layouts as layoutIdNormal for both types, so size does not change the result
     * today.
     */
    private fun layoutIdSmall(viewModel: Any) = when (viewModel) {
        is ListHeader -> R.layout.big_list_header
        is ShareItem -> R.layout.share_item
        else -> throw IllegalArgumentException("no layout for $viewModel")
    }

}
