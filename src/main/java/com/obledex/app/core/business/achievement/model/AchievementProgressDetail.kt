package com.obledex.app.core.business.achievement.model

/**
 * One line of an achievement's progress details: what is needed and whether it is reached.
 */
data class AchievementProgressDetail(
    val description: CharSequence,
    val reached: Boolean,
)
