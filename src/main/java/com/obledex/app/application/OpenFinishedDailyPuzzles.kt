/*
 * Opens the FinishedDailyPuzzles screen with a short list of daily puzzle ids and a true flag. It
 * gets ListPuzzleIdsUseCase from Koin through the owner and uses the owner's navigator.
 */
package com.obledex.app.application

import com.obledex.app.core.components.navigator.DailyPuzzlesFinishedArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.puzzle.domain.usecase.ListPuzzleIdsUseCase
import org.koin.core.component.get

internal class OpenFinishedDailyPuzzles(
    private val owner: EloDeveloperSettings,
) {
    suspend operator fun invoke() {
        // limit(5) is applied before the ids are extracted, and only each entry's puzzleId is
        // kept. An empty daily selection still navigates, with an empty list.
        val entries =
            owner
                .get<ListPuzzleIdsUseCase>()
                .invoke(ListPuzzleIdsUseCase.Selector.Daily)
                .limit(5)
                .map { it.puzzleId }
        owner.navigator.navigate(
            screenName = ScreenName.FinishedDailyPuzzles,
            args =
                DailyPuzzlesFinishedArgs(
                    entries,
                    true,
                ),
        )
    }
}
