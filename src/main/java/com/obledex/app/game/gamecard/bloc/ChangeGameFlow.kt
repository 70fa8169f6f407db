/*
 * Runs the change-game use case as one flow step for a Results state. It first emits a copy with
 * isLoading set, then passes the match context and actor user id to GameCardChangeGame. If the
 * callback reports false, a bloc event clears the loading flag. If it reports true, nothing is
 * posted here and the flag stays set.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.game.usecase.GameCardChangeGame

import kotlinx.coroutines.flow.FlowCollector

internal class ChangeGameFlow(
    private val currentState: GameCardState.Results,
    private val gameCardResults: GameCardResults
) {
    suspend operator fun invoke(collector: FlowCollector<GameCardState>) {
        // Update state to reflect loading
        collector.emit(currentState.copy(isLoading = true))

        GameCardChangeGame(
            gameContext = gameCardResults.gameContext,
            navigator = gameCardResults.bloc.application.navigator,
            userManager = gameCardResults.bloc.application.userManager,
            coroutineScope = gameCardResults.bloc.coroutineScope
        ).invoke(
            matchContext = currentState.matchContext as MatchContext,
            actorUserId = currentState.actorUserId
        ) { result ->
            if (!result) {
                val bloc = gameCardResults.bloc
                // Only a Results state is updated; any other state yields no update
                val event = requireNotNull(bloc.mapUpdateStateEvent { state ->
                    val results = state as? GameCardState.Results ?: return@mapUpdateStateEvent null
                    results.copy(isLoading = false)
                }) { "no update state event defined" }
                // The loading reset is posted as a bloc event instead of being emitted on the
                // collector that invoke received, which the callback never touches.
                bloc.add(event)
            }
        }
    }
}
