/*
 * Copies a Loading state with the given puzzle, keeping its other fields.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.ui.match.PuzzleMatchViewModel.State

fun State.Loading.loadWithPuzzle(puzzle: Puzzle): State =
    copy(puzzle = puzzle)
