package com.obledex.app.core.business.achievement.model

import android.util.Range

/**
 * An achievement progress after the backend consumed it: the progress, the achievement it gave,
 * the achievement before it (null when there was none) and its meta.
 */
data class ConsumedAchievementProgress(
    val progress: AchievementProgress,
    val achievement: Achievement,
    val oldAchievement: Achievement?,
    val meta: AchievementMeta,
) {
    val newLevelReached: Boolean
        get() = achievement.level > (oldAchievement?.level ?: 0)

    /**
     * The level the progress counts toward: the new level when one was reached, else the next one.
     */
    val progressLevel: Int
        get() = if (newLevelReached) {
            achievement.level
        } else {
            (achievement.level + 1).coerceAtMost(meta.description.counts.size)
        }.coerceAtLeast(1)

    /**
     * The share of [progressLevel] filled before (lower) and after (upper) this progress, in 0..1.
     */
    fun progressRange(meta: AchievementMeta): Range<Float> {
        val description = meta.description
        val from = description.startProgress(progressLevel - 1)
        val to = description.levelProgressCount(progressLevel - 1)
        fun share(value: Int) = if (to <= from) 1f else ((value - from).toFloat() / (to - from)).coerceIn(0f, 1f)
        val lower = share(oldAchievement?.progress ?: description.startValue ?: 0)
        val upper = if (newLevelReached) 1f else share(achievement.progress ?: 0)
        return Range(lower, maxOf(lower, upper))
    }
}
