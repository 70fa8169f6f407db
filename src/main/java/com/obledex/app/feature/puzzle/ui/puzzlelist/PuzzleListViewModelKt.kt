/*
 * Counts puzzles for a trophy: the first matching achievement's count, or zero if none matches.
 */
package com.obledex.app.feature.puzzle.ui.puzzlelist

import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.domain.models.Trophy

private fun List<TournamentAchievement>.puzzleCount(trophy: Trophy): Int =
    find { it.trophy == trophy }?.count ?: 0
