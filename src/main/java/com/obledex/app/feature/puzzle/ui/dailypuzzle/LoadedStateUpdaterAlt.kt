/*
 * Passes Loaded states to the suspending callback and returns its result; other inputs return null
 * uncalled.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

class LoadedStateUpdaterAlt(
    private val callback: suspend (DailyPuzzleViewModel.State.Loaded) -> DailyPuzzleViewModel.State?,
) {
    suspend operator fun invoke(state: Any?): DailyPuzzleViewModel.State? =
        (state as? DailyPuzzleViewModel.State.Loaded)?.let { callback(it) }
}
