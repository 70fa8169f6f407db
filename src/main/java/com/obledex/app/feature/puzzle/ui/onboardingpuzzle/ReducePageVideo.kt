/*
 * Puts a video URL into the Info page of a Loaded state.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

private suspend fun reducePageVideo(
    videoUrl: String,
    viewModel: OnboardingPuzzleViewModel,
    loaded: OnboardingPuzzleViewModel.State.Loaded,
): OnboardingPuzzleViewModel.State {
    // Only an Info page takes the URL, and the new page is also stored in viewModel.infoPage; any
    // other page passes through untouched.
    val selectedPage = if (loaded.selectedPage is OnboardingPuzzleViewModel.Page.Info) {
        val info = OnboardingPuzzleViewModel.Page.Info(videoUrl)
        viewModel.infoPage = info
        info
    } else {
        loaded.selectedPage
    }
    return loaded.copy(selectedPage = selectedPage)
}
