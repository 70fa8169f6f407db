/*
 * Describes one achievement as loaded from JSON, and derives each level's progress target and
 * starting point from its per-level counts.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import androidx.core.math.MathUtils
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter =  true)
data class AchievementDescription(
        val name: String,
        val type: AchievementType,
        val counts: List<Int>,
        val calculation: AchievementCalculation = AchievementCalculation.NONE,
        val collectable: Boolean? = false,
        val hidden: Boolean? = false,
        val badgeTextColors: List<String>? = null,
        val badgeBgColors: List<String>? = null,
        val badgeEffects: List<String>? = null,
        val startValue: Int? = null,
        val minimumLevel: Int? = null,
        val premiumTitle: Boolean? = null
) {
    /**
     * Out-of-range levels clamp to the ends of the list, so with [5, 10, 20] level 7 gives 20;
     * collectable achievements always use counts[0].
     */
    fun levelProgressCount(level: Int): Int {
        return when {
            collectable == true -> counts[0]
            else -> counts[MathUtils.clamp(level, 0, counts.size - 1)]
        }
    }

    /**
     * Level 0 starts at startValue or 0, while level 2 with [5, 10, 20] starts at 10.
     */
    fun startProgress(level: Int): Int {
        return when {
            level == 0 -> startValue ?: 0
            else -> levelProgressCount(level - 1)
        }
    }

    /**
     * True when that level's target, chosen as in levelProgressCount, is exactly 1.
     */
    fun isDigital(level: Int): Boolean {
        return when {
            collectable == true -> counts[0] == 1
            else -> counts[MathUtils.clamp(level, 0, counts.size - 1)] == 1
        }
    }
}
