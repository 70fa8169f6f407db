/*
 * Holds a user's latest tournament achievements, how many tournament achievements matched in all,
 * and puzzle trophy counts, with Empty as an all-empty, zero-count value.
 */
package com.obledex.app.feature.events.domain.models

import com.obledex.app.feature.puzzle.domain.models.TrophyCount
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement

data class LatestEventAchievements(
    val tournaments: Collection<TournamentAchievement>,
    val tournamentAchievementCount: Int,
    val puzzles: List<TrophyCount>,
) {

    /**
     * Sum of every puzzle trophy count, worked out once when the object is built; it is zero when
     * puzzles is empty.
     */
    val totalPuzzleCount = puzzles.sumOf { it.count }

    companion object {

        val Empty = LatestEventAchievements(
            tournaments = emptyList(),
            tournamentAchievementCount = 0,
            puzzles = emptyList(),
        )
    }

}
