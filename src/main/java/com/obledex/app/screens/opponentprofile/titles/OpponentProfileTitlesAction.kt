/*
 * Actions for the opponent titles screen; the view model's reduce handles only ContentLoaded and
 * returns null for the other two.
 */
package com.obledex.app.screens.opponentprofile.titles

import com.obledex.app.achievement.viewmodel.TitleComparisonItem
import com.obledex.app.core.components.list.model.SectionItemList

sealed class OpponentProfileTitlesAction {
    data class ContentLoaded(val items: SectionItemList) : OpponentProfileTitlesAction()
    data class SwitchExpanded(val item: TitleComparisonItem) : OpponentProfileTitlesAction()
    data class SwitchExpandedSection(val section: String) : OpponentProfileTitlesAction()
}
