/*
 * Chooses a layout resource id for a given view model.
 */
package com.obledex.app.core.android.mvvm

interface ViewMapping {
    fun layoutId(viewModel: Any): Int
}
