/*
 * Screen args listing the puzzle ids of finished daily puzzles.
 */
package com.obledex.app.core.components.navigator

data class DailyPuzzlesFinishedArgs(
    val puzzleIds: Collection<String>,
    val dummy: Boolean = false,
)
