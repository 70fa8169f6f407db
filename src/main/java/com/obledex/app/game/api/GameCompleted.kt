/*
 * Turns an achievement's progress in a game into display values: a whole-number percentage and the
 * points still missing to the first count. The companion builds it from a recorded achievement, or
 * as a zero-progress record when there is none.
 */
package com.obledex.app.game.api

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementMeta
import java.util.Date

data class GameCompleted(
    val progress: Float,
    val gameName: String,
    val levelReached: Date? = null,
    val progressPoints: Int? = null,
    val iconUri: String?,
    val meta: AchievementMeta,
) {
    /**
     * toInt truncates, so a progress of 0.999 shows as 99%, not 100%.
     */
    val progressText = "${(progress * 100f).toInt()}%"

    /**
     * Only the first entry of counts is used, so an empty counts list makes construction fail.
     */
    private val levelPoints: Int = meta.description.counts[0].toInt()
    /**
     * Example: a target of 50 with progress 70 gives 0, not -20. A null progress counts as 0, so
     * none() reports the full target.
     */
    val remainingPoints = levelPoints.minus(progressPoints ?: 0).coerceAtLeast(0)

    companion object {
        fun of(
            achievement: Achievement,
            meta: AchievementMeta,
            gameName: String?,
            iconUri: String? = null
        ): GameCompleted = GameCompleted(
            progress = achievement.computeProgress(meta.description),
            gameName = gameName ?: meta.origin,
            levelReached = achievement.levelReached,
            progressPoints = achievement.progress,
            meta = meta,
            iconUri = iconUri ?: meta.iconUri
        )

        fun none(
            meta: AchievementMeta,
            gameName: String?,
        ) = GameCompleted(
            progress = 0f,
            gameName = gameName ?: meta.origin,
            levelReached = null,
            progressPoints = null,
            meta = meta,
            iconUri = meta.iconUri
        )
    }
}
