/*
 * Opens the game start screen so the user can pick a favorite game as a temporary bookmark at the
 * given index, aimed at the opponent. It then waits for the screen's first real result and hands
 * it to the bloc's game change with the match context. The result flow starts as Initial, so the
 * routine suspends until the screen posts something else.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.screen.ScreenName

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.MutableStateFlow

internal class FavoriteGameSelectionRoutine(
    private val state: GameCardState,
    private val bloc: GameCardBloc,
    private val index: Int,
    private val matchContext: MatchContext,
    private val actorUser: User,
) {

    suspend fun run() {
        val resultFlow = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
        val currentMatch = state.matchContext.currentMatch
        // First player in the match that is not the acting user
        val opponent = currentMatch.players.find { it.userId != actorUser.userId }
        // If no opponent is found, the target user id is null.
        bloc.application.navigator.navigate(
            screenName = ScreenName.GameStart,
            args = GameStartArgs.SelectFavoriteGame(
                index = index,
                bookmarkType = GameBookmarkType.Temporary,
                targetUserId = opponent?.userId,
            ),
            result = resultFlow,
        )
        // Any other result type becomes null here, and changeGame is still called with that null.
        val result = resultFlow.firstOrNull { it !is NavigationResult.Initial } as? GameStartResult.FavoriteGameSelected
        bloc.changeGame(
            result = result,
            matchContext = matchContext,
        )
    }
}
