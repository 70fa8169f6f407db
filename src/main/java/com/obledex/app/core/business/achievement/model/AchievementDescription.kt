/*
 * Holds an achievement definition read from JSON by a Moshi-generated adapter and derives
 * per-level progress thresholds from counts.
 */
package com.obledex.app.core.business.achievement.model

import androidx.core.math.MathUtils
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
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
        val premiumTitle: Boolean? = null,
) {
    /**
     * Collectable achievements always use counts[0]; otherwise the level is clamped into the list,
     * so with counts [5,10,20] level 7 gives 20 and -1 gives 5.
     */
    fun levelProgressCount(level: Int) = if (collectable == true) counts[0] else counts[MathUtils.clamp(level, 0, counts.size - 1)]

    /**
     * A level starts where the previous level's count ends, e.g. with counts [5,10,20] level 2
     * starts at 10; level 0 starts at startValue, or 0 when that is null.
     */
    fun startProgress(level: Int) = if (level == 0) startValue ?: 0 else levelProgressCount(level - 1)

    /**
     * True when the threshold for the level, chosen as in levelProgressCount, is exactly 1.
     */
    fun isDigital(level: Int) = if (collectable == true) counts[0] == 1 else counts[MathUtils.clamp(level, 0, counts.size - 1)] == 1
}
