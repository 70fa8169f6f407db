/*
 * Groups puzzle leaderboard entries into sections, each with an optional star and points limits.
 */
package com.obledex.app.feature.puzzle.domain.models

data class PuzzleLeaderboard(
    val leaderboards: List<Entry>
) {
    data class Entry(
        val star: DailyPuzzleStar?,
        val entries: List<PuzzleLeaderboardEntry>,
        val topPointsLimit: Int,
        val lowerTopPointsLimit: Int? = null
    )
}
