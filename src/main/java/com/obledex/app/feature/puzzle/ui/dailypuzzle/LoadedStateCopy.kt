/*
 * Clears a Loaded state's navigation field, keeping every other field unchanged.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

internal class LoadedStateCopy {
    operator fun invoke(loaded: DailyPuzzleViewModel.State.Loaded): DailyPuzzleViewModel.State =
        loaded.copy(navigation = null)
}
