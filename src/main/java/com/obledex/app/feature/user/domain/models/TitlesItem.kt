/*
 * List row showing a user's latest titles and how many game achievements they hold; the id depends
 * only on the user id, so there is one row per user.
 */
package com.obledex.app.feature.user.domain.models

import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey

data class TitlesItem(
    val user: User,
    val isActor: Boolean,
    val lastTitles: Collection<Title>,
    val titleCount: Int,
) : Item {
    override val id: ItemKey = itemKey("achievements[${user.userId}]")

    override fun isContentTheSame(other: Item): Boolean {
        val item = other as? TitlesItem ?: return false

        // user and isActor are left out of the content comparison.
        return item.lastTitles == lastTitles && item.titleCount == titleCount
    }
}
