package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

// Applies the callback only to a Loaded state; any other state yields null.
private suspend fun updateLoadedFirst(
    state: OnboardingPuzzleViewModel.State,
    callback: suspend (OnboardingPuzzleViewModel.State.Loaded) -> OnboardingPuzzleViewModel.State,
): OnboardingPuzzleViewModel.State? {
    // A null result tells the caller nothing applies; the callback never runs then.
    val loaded = state as? OnboardingPuzzleViewModel.State.Loaded ?: return null
    return callback(loaded)
}
