/*
 * State for the titles screen that starts loading with no title or list; the toolbar gradient,
 * image and tint stay null, since their setters are private and nothing here assigns them.
 */
package com.obledex.app.screens.opponentprofile.titles

import com.obledex.app.core.components.list.model.SectionItemList
import com.obledex.app.core.components.list.viewmodel.VerticalListViewState
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.drawable.Tint
import com.obledex.app.core.models.Gradient

data class OpponentProfileTitlesViewState(
    override val title: CharSequence? = null,
    override val isLoading: Boolean = true,
    override val itemList: SectionItemList? = null
) : VerticalListViewState {
    override var toolbarGradient: Gradient? = null
        private set
    override var toolbarImage: Image? = null
        private set
    override var toolbarTint: Tint? = null
        private set
}
