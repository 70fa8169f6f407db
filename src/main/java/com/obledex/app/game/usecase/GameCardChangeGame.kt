/*
 * Lets a player replace a game-card match with a different game. It opens the game-selection
 * screen with the match's first opponent preselected and waits for the outcome. A selection is
 * passed to playRevenge with the ChangeGame quit reason and the current match id as reference. The
 * screen flow runs in the injected coroutineScope, so invoke returns before the user chooses and
 * onFinished is called later.
 */
package com.obledex.app.game.usecase

import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * "Сыграть другую игру" в game-card матче. Соперник берётся через
 * [firstOpponent] и предвыбирается на экране выбора игры. При отмене
 * выбора — onFinished(false).
 */
class GameCardChangeGame(
    gameContext: GameContext,
    private val navigator: EloNavigation,
    private val userManager: UserManager,
    private val coroutineScope: CoroutineScope,
) : AbstractRevengeUseCase(gameContext) {

    suspend operator fun invoke(
        matchContext: MatchContext,
        actorUserId: String,
        onFinished: (Boolean) -> Unit,
    ) {
        val match = matchContext.currentMatch
        // If firstOpponent yields no one, baseUser stays null and the selection screen opens
        // without a preselected user.
        val baseUserId = match.firstOpponent(actorUserId)?.userId
        val baseUser = baseUserId?.let { userManager.userByUserId(it) }
        coroutineScope.launch {
            val navResult = navigationResult()
            navigator.navigate(ScreenName.GameStart, GameStartArgs.SelectGame(preselectUser = baseUser?.userId), navResult)
            // The first emission that is not Initial decides the outcome. Any result other than
            // Selected, or a flow that ends without one, is treated as a cancel.
            val result = navResult.firstOrNull { it !is NavigationResult.Initial } as? GameStartResult.Selected
            if (result != null) {
                playRevenge(
                    matchContext = matchContext,
                    selected = result,
                    quitReason = RemoteMatchApi.QuitReason.ChangeGame,
                    referenceMatchId = match.matchId,
                    onFinished = onFinished,
                )
            } else {
                onFinished(false)
            }
        }
    }
}
