package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.feature.puzzle.domain.models.Puzzle

/**
 * Builds scoring context string for puzzle rankings.
 * Tournament puzzles use the tournament context, others the puzzle context.
 */
internal object PuzzleScoringContext {
    operator fun invoke(puzzle: Puzzle, runIndex: Int? = null): String {
        // Any non-null tournamentId selects the tournament context. `runIndex` is passed through
        // in both branches.
        return if (puzzle.tournamentId != null) {
            ScoringQuery.tournamentContext(puzzle.puzzleId, runIndex)
        } else {
            ScoringQuery.puzzleContext(puzzle.puzzleId, runIndex)
        }
    }
}
