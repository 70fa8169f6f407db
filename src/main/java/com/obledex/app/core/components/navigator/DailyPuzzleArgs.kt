package com.obledex.app.core.components.navigator

/**
 * Screen args for the daily puzzles.
 */
data class DailyPuzzleArgs(
    val puzzleId: String,
)
