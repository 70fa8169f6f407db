package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

// Applies the callback only to a Loaded state; any other state yields null.
private suspend fun updateLoadedPage(
    state: OnboardingPuzzleViewModel.State,
    callback: suspend OnboardingPuzzleViewModel.State.Loaded.() -> OnboardingPuzzleViewModel.State,
): OnboardingPuzzleViewModel.State? {
    // The callback takes Loaded as its receiver, so its body reads Loaded members unqualified.
    val loaded = state as? OnboardingPuzzleViewModel.State.Loaded ?: return null
    return callback(loaded)
}
