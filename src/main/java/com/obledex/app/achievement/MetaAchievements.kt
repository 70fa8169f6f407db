/*
 * Holds achievement identifier strings and a default progress description for meta achievements.
 */
package com.obledex.app.achievement

import com.obledex.app.core.business.achievement.model.ProgressDescription

object MetaAchievements {
    const val ELO_COMPLETE_GAME_NAME = "elo_completeGame"
    const val ELO_COMPLETE_GAMES_NAME = "elo_completeGamesTotal"
    const val ELO_MASTER_GAME_NAME = "elo_masterGame"
    const val ELO_TOP_LEADERBOARD_NAME = "elo_topLeaderboard"
    const val ELO_XP_POINTS_NAME = "elo_xpPoints"
    /**
     * Built when the object initializes; for example, level 3 yields "elo_masterGamesTotalLevel3",
     * giving four names in all.
     */
    val ELO_MASTER_GAMES_NAMES =
        (1..4).map { level ->
            "elo_masterGamesTotalLevel$level"
        }.toTypedArray()
    /**
     * Gives two names, ending in Level1 and Level2.
     */
    val ELO_TOP_LEADERBOARDS_NAMES =
        (1..2).map { level ->
            "elo_topLeaderboardTotalLevel$level"
        }.toTypedArray()
    val DEFAULT_PROGRESS_DESCRIPTION =
        ProgressDescription(
            totalProgressValue = 150,
            progressMaxLevel = 2,
            progressOriginsCount = 10,
        )
}
