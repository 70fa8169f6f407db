/*
 * Opens the game profile screen in select-game mode, waits for the player's pick, then passes it
 * to playRevenge with a change-player quit reason. The whole flow runs in a coroutine on the
 * injected scope, so invoke returns at once and onFinished is called later from that coroutine.
 */
package com.obledex.app.game.usecase

import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class GameCardChangePlayer(
    gameContext: GameContext,
    private val navigator: EloNavigation,
    private val coroutineScope: CoroutineScope
) : AbstractRevengeUseCase(
    gameContext = gameContext
) {

    operator fun invoke(
        matchContext: MatchContext,
        onFinished: (Boolean) -> Unit
    ) {
        coroutineScope.launch {
            // Created before navigate so the profile screen has a result holder to post its answer
            // into.
            val result = navigationResult()
            navigator.navigate(
                name = ScreenName.GameProfile,
                args = GameProfileArgs(gameId = matchContext.gameId, mode = GameProfileArgs.Mode.SelectGame()),
                result = result
            )
            // Wait for the first result posted by the profile screen.
            val selectGame = result
                .firstOrNull { it !is NavigationResult.Initial }
                .let { it as? GameStartResult.Selected }

            // Null covers both a flow that ends with only Initial values and a posted result that
            // is not GameStartResult.Selected.
            if (selectGame == null) {
                onFinished(false)
                return@launch
            }

            // onFinished is passed through, so playRevenge reports the final outcome on the
            // success path.
            playRevenge(
                gameCard = matchContext,
                result = selectGame,
                quitReason = RemoteMatchApi.QuitReason.ChangePlayer,
                onFinished = onFinished,
            )
        }
    }
}
