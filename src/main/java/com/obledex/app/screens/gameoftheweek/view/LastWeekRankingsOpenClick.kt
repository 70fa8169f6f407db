/*
 * Click handler that opens the Rankings screen for last week's game, passing the game package and
 * challenge id from the rankings object it was built with.
 */
package com.obledex.app.screens.gameoftheweek.view

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.screens.gameoftheweek.model.GameOfTheWeekRankings

internal class LastWeekRankingsOpenClick(
    private val navigator: EloNavigation,
    private val lastWeekRankings: GameOfTheWeekRankings,
) : () -> Unit {

    override fun invoke() {
        navigator.navigate(
            screenName = ScreenName.Rankings,
            args = RankingsArgs(
                gamePackage = lastWeekRankings.gamePackage,
                challengeId = lastWeekRankings.challengeId,
            ),
        )
    }
}
