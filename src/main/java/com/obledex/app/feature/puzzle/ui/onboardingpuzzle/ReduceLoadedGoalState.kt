/*
 * Folds new puzzle progress and the next puzzle into a Loaded state, closing any open dialog.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress

private suspend fun reduceLoadedGoalState(
    goalReached: Boolean,
    progress: PuzzleProgress,
    nextPuzzle: DailyPuzzle,
    loaded: OnboardingPuzzleViewModel.State.Loaded,
): OnboardingPuzzleViewModel.State {
    // Reaching the goal forces the Goal page; otherwise the current page stays as it is, so an
    // Info page remains Info.
    val selectedPage = if (goalReached) OnboardingPuzzleViewModel.Page.Goal else loaded.selectedPage
    return loaded.copy(
        progress = progress,
        selectedPage = selectedPage,
        dialog = null,
        nextPuzzle = nextPuzzle,
    )
}
