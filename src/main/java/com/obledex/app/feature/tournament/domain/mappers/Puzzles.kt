/*
 * Holds active, suggested and event puzzles, and works out how many suggestions to show.
 */
package com.obledex.app.feature.tournament.domain.mappers

import androidx.core.math.MathUtils
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle

internal data class Puzzles(
    val active: List<Puzzle>,
    val suggestions: List<Puzzle>,
    val events: List<DailyPuzzle>,
) {
    /**
     * Zero active gives 3; five active gives -2, which is raised to 1.
     */
    val suggestionLimit = MathUtils.clamp(3 - active.size, 1, 3)
}
