/*
 * Maps any onboarding puzzle state to Error, ignoring the incoming state.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

private suspend fun handleErrorState(state: OnboardingPuzzleViewModel.State): OnboardingPuzzleViewModel.State {
    return OnboardingPuzzleViewModel.State.Error
}
