/*
 * Fetches a puzzle's stored progress from the repository by its puzzle id.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.puzzle.domain.repository.getPuzzleProgressByPuzzleId

/**
 * Passes true as the second argument; the result may be null.
 */
suspend fun PuzzleRepository.acknowledgeResultsProgress(puzzle: Puzzle): PuzzleProgress? =
    getPuzzleProgressByPuzzleId(puzzle.puzzleId, true)
