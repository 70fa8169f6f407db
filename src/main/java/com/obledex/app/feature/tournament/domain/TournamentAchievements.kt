/*
 * Maps a final rank to an achievement key: rank 2 yields tournament_leaderboard_2, and ranks past
 * 3 need topTenPercent or the call throws.
 */
package com.obledex.app.feature.tournament.domain

object TournamentAchievements {

    fun achievementName(rank: Int, topTenPercent: Boolean): String =
        when {
            rank in 1..3 -> "tournament_leaderboard_$rank"
            topTenPercent -> "tournament_leaderboard_top10percent"
            else -> throw IllegalArgumentException()
        }
}
