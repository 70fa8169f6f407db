/*
 * Holds a list of tournament leaderboard entries alongside one integer value, topTenPercent.
 */
package com.obledex.app.feature.tournament.domain.models

data class TournamentLeaderboard(
    val leaderboard: List<TournamentLeaderboardEntry>,
    val topTenPercent: Int,
)
