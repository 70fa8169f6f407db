/*
 * Represents one achievement row that compares the opponent's and the user's progress, keyed by
 * the meta's origin and name. Levels and description come from the opponent's achievement when
 * present, otherwise from the user's. isContentTheSame checks only the reached flags, the current
 * level's progress and enabled state, and expanded.
 */
package com.obledex.app.achievement.viewmodel

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementLevel
import com.obledex.app.core.business.achievement.model.AchievementLevels
import com.obledex.app.core.business.achievement.model.AchievementMeta
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey
import java.text.NumberFormat

data class TitleComparisonItem(
    val opponentAchievement: Achievement?,
    val userAchievement: Achievement?,
    val onClicked: ((TitleComparisonItem) -> Unit)? = null,
    val expanded: Boolean,
    val meta: AchievementMeta
) : Item {
    /**
     * For origin "a" and name "b" the key is built from "a:b", so two items with the same meta
     * share an id.
     */
    override val id: ItemKey = itemKey(meta.origin + ":" + meta.name, TitleComparisonItem::class)

    /**
     * A missing achievement counts as level 0, so only level 1 or higher counts as reached.
     */
    val opponentLevelReached = (opponentAchievement?.level ?: 0) >= 1
    val userLevelReached = (userAchievement?.level ?: 0) >= 1
    val origin = meta.origin
    val hiddenTitle = meta.description.hidden ?: false

    val levels: AchievementLevels = meta.levels(opponentAchievement ?: userAchievement, false)
    /**
     * Falls back to the progress level when no current level exists.
     */
    private val currentLevel: AchievementLevel? = levels.currentLevel ?: levels.progressLevel
    val description: CharSequence? = meta.explanation(opponentAchievement ?: userAchievement, NumberFormat.getIntegerInstance())

    /**
     * Level 0 or no achievement gives null, while a level of 3 stays 3.
     */
    val opponentLevel = opponentAchievement?.level
        ?.takeIf { it > 0 }
    val userLevel = userAchievement?.level
        ?.takeIf { it > 0 }

    /**
     * Passes this item to the callback, or does nothing when none was given.
     */
    fun onClicked() {
        onClicked?.invoke(this)
    }

    override fun isContentTheSame(other: Item): Boolean {
        // Any other Item type is never the same content.
        return (other as? TitleComparisonItem)?.let {
            it.opponentLevelReached == opponentLevelReached &&
                    it.userLevelReached == userLevelReached &&
                    it.currentLevel?.progress == currentLevel?.progress &&
                    it.currentLevel?.enabled == currentLevel?.enabled &&
                    it.expanded == expanded
        } ?: false
    }
}
