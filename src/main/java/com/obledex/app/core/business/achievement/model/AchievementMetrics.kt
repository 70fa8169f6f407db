/*
 * Holds an achievement's name, origin, level (1 if absent), optional rarity and difficulty.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AchievementMetrics(
    val name: String,
    val origin: String,
    val level: Int = 1,
    val rarity: Int? = null,
    val difficulty: Int? = null,
)
