/*
 * Opens the game start screen so a game can be chosen for the opponent, then waits for the
 * screen's first non-Initial result. It passes a Selected result to the bloc's game change
 * together with the match context.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName

import kotlinx.coroutines.flow.firstOrNull

internal class OpponentGameSelectionRoutine(
    private val bloc: GameCardBloc,
    private val opponent: User?,
    private val matchContext: MatchContext,
) {

    suspend fun run() {
        val result = navigationResult()
        // A null opponent sends a null target user id.
        bloc.application.navigator.navigate(
            screenName = ScreenName.GameStart,
            args = GameStartArgs.SelectGame(targetUserId = opponent?.userId),
            result = result,
        )
        // Return if game hasn't been picked
        val resultData = result.firstOrNull {
            it !is NavigationResult.Initial
        } as? GameStartResult.Selected ?: return
        bloc.changeGame(
            result = resultData,
            matchContext = matchContext,
        )
    }
}
