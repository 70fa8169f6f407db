/*
 * Returns the Loaded state unchanged except that its open dialog is cleared.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

private suspend fun reduceLoadedCopyState(
    loaded: OnboardingPuzzleViewModel.State.Loaded,
): OnboardingPuzzleViewModel.State {
    return loaded.copy(dialog = null)
}
