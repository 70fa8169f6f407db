package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Moshi generates this adapter. A missing timestamp becomes the construction time, and a missing
 * level becomes 0.
 */
@JsonClass(generateAdapter = true)
data class Achievement(
    val id: String,
    val userId: String,
    val name: String,
    val origin: String,
    val progress: Int?,
    val level: Int = 0,
    val levelReached: Date? = null,
    val language: String? = null,
    val wearTime: Int? = null,
    val timestamp: Date = Date(),
) {
    /**
     * The 1-based level that the progress counts toward, at most the last level.
     */
    fun progressLevel(description: AchievementDescription): Int =
        (level + 1).coerceAtMost(description.counts.size)

    /**
     * The share of [progressLevel] that the progress has filled, in 0..1.
     */
    fun computeProgress(description: AchievementDescription): Float {
        val progressLevel = progressLevel(description)
        val from = description.startProgress(progressLevel - 1)
        val to = description.levelProgressCount(progressLevel - 1)
        return if (to <= from) 1f else (((progress ?: 0) - from).toFloat() / (to - from)).coerceIn(0f, 1f)
    }
}
