/*
 * Describes what a vertical list screen shows: toolbar tint, gradient, image and title, plus the
 * item list and a loading flag.
 */
package com.obledex.app.core.components.list.viewmodel

import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.drawable.Tint
import com.obledex.app.core.models.Gradient

interface VerticalListViewState {
    val toolbarTint: Tint
    val toolbarGradient: Gradient
    val toolbarImage: Image
    val title: CharSequence

    val itemList: ItemList
    val isLoading: Boolean
}
