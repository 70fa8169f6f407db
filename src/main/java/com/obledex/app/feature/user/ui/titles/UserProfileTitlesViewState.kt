/*
 * Holds the screen state for a vertical titles list: the toolbar and list fields that
 * VerticalListViewState requires, plus which section and achievement item are expanded.
 */
package com.obledex.app.feature.user.ui.titles

import com.obledex.app.achievement.viewmodel.AchievementItem
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.components.list.viewmodel.VerticalListViewState
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.drawable.Tint
import com.obledex.app.core.models.Gradient

/**
 * The defaults give a loading state with no title, list or toolbar styling, and nothing expanded.
 */
data class UserProfileTitlesViewState(
    override val title: CharSequence? = null,
    override val isLoading: Boolean = true,
    override val itemList: ItemList? = null,
    override val toolbarGradient: Gradient? = null,
    override val toolbarTint: Tint? = null,
    override val toolbarImage: Image? = null,
    val expandedSection: Any? = null,
    val expandedItem: AchievementItem? = null,
) : VerticalListViewState
