package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress

// Ensures that a written progress belongs to the puzzle of its store key.
internal class ProgressKeyCheck(
    private val key: StoreKey,
) {
    /**
     * A null progress passes with no check.
     */
    suspend operator fun invoke(progress: PuzzleProgress?) {
        if (progress != null) {
            // The key must be PuzzleProgressByPuzzleId, else ClassCastException; a mismatched
            // puzzleId throws IllegalArgumentException.
            require(progress.puzzleId == (key as StoreKey.PuzzleProgressByPuzzleId).puzzleId) {
                "progress.puzzleId != key.puzzleId"
            }
        }
    }
}
