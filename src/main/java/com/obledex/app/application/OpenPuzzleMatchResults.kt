/*
 * Opens the PuzzleMatch screen for the first daily puzzle under a fixed show_results match key. It
 * does nothing when the daily selection is empty.
 */
package com.obledex.app.application

import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.components.navigator.PuzzleMatchArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.puzzle.domain.usecase.ListPuzzleIdsUseCase
import org.koin.core.component.get

internal class OpenPuzzleMatchResults(
    private val owner: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        // The first entry supplies both the puzzle id and the game id. An empty list returns
        // before any navigation.
        val puzzleId = owner.get<ListPuzzleIdsUseCase>().invoke(ListPuzzleIdsUseCase.Selector.Daily).firstOrNull() ?: return
        owner.navigator.navigate(
            screenName = ScreenName.PuzzleMatch,
            args =
                PuzzleMatchArgs(
                    MatchKey("show_results", 1),
                    puzzleId.puzzleId,
                    puzzleId.gameId,
                ),
        )
    }
}
