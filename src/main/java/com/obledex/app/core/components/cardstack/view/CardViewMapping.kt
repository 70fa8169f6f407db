/*
 * Resolves the layout to inflate for a card stack view model. Only CardContainerViewModel has a
 * layout, and any other object makes layoutId throw an IllegalArgumentException naming it.
 */
package com.obledex.app.core.components.cardstack.view

import com.obledex.app.core.android.mvvm.ViewMapping
import com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel
import com.obledex.app.ui.foundation.R

interface CardViewMapping : ViewMapping {
    override fun layoutId(viewModel: Any): Int {
        return when (viewModel) {
            is CardContainerViewModel -> R.layout.card_container_view
            else -> throw IllegalArgumentException("no mapping for $viewModel")
        }
    }
}
