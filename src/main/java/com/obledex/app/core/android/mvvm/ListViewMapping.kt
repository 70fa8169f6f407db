/*
 * Chooses a layout id for a list item's view model and optional size.
 */
package com.obledex.app.core.android.mvvm

import com.obledex.app.core.components.list.model.ItemSize

interface ListViewMapping {
    fun layoutId(viewModel: Any, size: ItemSize? = null): Int
}
