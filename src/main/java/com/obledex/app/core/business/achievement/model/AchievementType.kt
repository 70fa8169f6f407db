/*
 * Closed set of achievement type names: each object fixes one string name, and Unknown carries any
 * other name.
 */
package com.obledex.app.core.business.achievement.model

import com.obledex.app.core.json.EnumClass

@Suppress("unused")
sealed class AchievementType(override val name: String) : EnumClass {
    object None : AchievementType("none")
    object Game : AchievementType("game")
    object GameCompleted : AchievementType("gameCompleted")
    object Leaderboard : AchievementType("leaderboard")
    object Score : AchievementType("score")
    object ScoreSum : AchievementType("scoresum")
    object Meta : AchievementType("meta")
    object Elo : AchievementType("elo")
    object Tournament : AchievementType("tournament")
    /**
     * Unknown is not a data class, so two instances with the same name are distinct by equality.
     */
    class Unknown(name: String) : AchievementType(name)
}
