/*
 * Holds the active, suggested and event puzzle groups; suggestionLimit is 3 minus the active
 * count, clamped to 1..3, so 5 active puzzles still allow 1.
 */
package com.obledex.app.feature.tournament.ui.tournaments.mapper

import androidx.core.math.MathUtils
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle

internal data class Puzzles(
    val active: List<Puzzle>,
    val suggestions: List<Puzzle>,
    val events: List<DailyPuzzle>,
) {
    val suggestionLimit: Int = MathUtils.clamp(3 - active.size, 1, 3)
}
