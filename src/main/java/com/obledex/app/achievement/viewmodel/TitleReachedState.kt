/*
 * Immutable popup state. equipped is derived at construction and is true only when the shown
 * title's id equals equippedTitleId.
 */
package com.obledex.app.achievement.viewmodel

import com.obledex.app.core.drawable.Image

data class TitleReachedState(
    val title: TitleData,
    val titleIndex: Int = 0,
    val titles: List<TitleData>,
    val equippedTitleId: String? = null,
    val icon: Image,
    val isEquipButtonLocked: Boolean = false
) {

    val equipped: Boolean = title.title.id == equippedTitleId
}
