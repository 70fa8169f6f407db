/*
 * Records a loaded page in the view model's page map and shows it only when it is the selected
 * page.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

internal class LoadedPageUpdate(
    private val viewModel: DailyPuzzleViewModel,
    private val event: DailyPuzzleViewModel.Event,
    private val loadedPage: DailyPuzzlePage,
) {
    operator fun invoke(loaded: DailyPuzzleViewModel.State.Loaded): DailyPuzzleViewModel.State? {
        // Cast throws for non-LoadPage events; caching happens before the selection check.
        viewModel.pages[(event as DailyPuzzleViewModel.Event.LoadPage).pageName] = loadedPage
        return if (loaded.selectedPage == event.pageName) {
            loaded.copy(page = loadedPage)
        } else {
            null
        }
    }
}
