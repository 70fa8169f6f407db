/*
 * Models achievement kinds as a closed set of singleton objects, each carrying the string that
 * overrides EnumClass's name; Unknown holds any other name.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.obledex.app.core.json.EnumClass

sealed class AchievementType(override val name: String) : EnumClass {
    object None : AchievementType("none")

    object Elo : AchievementType("elo")

    object Score : AchievementType("score")

    object Game : AchievementType("game")

    object GameCompleted : AchievementType("gameCompleted")

    object ScoreSum : AchievementType("scoresum")

    object Tournament : AchievementType("tournament")

    object Leaderboard : AchievementType("leaderboard")

    /**
     * A new instance is made each time, so Unknown values compare by identity.
     */
    class Unknown(name: String) : AchievementType(name)
}
