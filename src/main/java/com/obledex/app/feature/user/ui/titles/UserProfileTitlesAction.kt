/*
 * Lists the actions for the user titles screen. The view model's reducer turns ContentLoaded,
 * ItemsUpdated and EditItemList into new state. ContentLoaded ends loading with a plain ItemList.
 * The other two replace or edit a sectioned list.
 */
package com.obledex.app.feature.user.ui.titles

import com.obledex.app.achievement.viewmodel.AchievementItem
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.components.list.model.SectionItemList
import com.obledex.app.core.components.list.model.SectionItemListBuilder

internal sealed class UserProfileTitlesAction {

    data class ContentLoaded(val itemList: ItemList) : UserProfileTitlesAction()

    /**
     * The reducer copies both expansion fields into state. An ItemsUpdated sent without them
     * therefore sets the expanded section and item to null.
     */
    data class ItemsUpdated(
        val itemList: SectionItemList,
        val expandedSection: Any? = null,
        val expandedItem: AchievementItem? = null,
    ) : UserProfileTitlesAction()

    data class SwitchExpandedSection(val section: String) : UserProfileTitlesAction()
    data class SwitchExpandedItem(val item: AchievementItem) : UserProfileTitlesAction()

    data class EquipTitle(val item: AchievementItem) : UserProfileTitlesAction()
    /**
     * The callback is a builder lambda that runs against the current SectionItemList through edit.
     */
    data class EditItemList(val callback: SectionItemListBuilder.() -> Unit) : UserProfileTitlesAction()
}
