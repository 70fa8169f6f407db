/*
 * Runs the error screen of a game card: it checks in the background whether a revenge match can be
 * offered, then lets the user close the card or start that revenge. The init coroutine sets
 * revengePlayers only when the context is an AbstractMatchContext, the round limit is not reached
 * and the use case reports the match as startable. Every path through it clears creatingMatch.
 * ContinueMatch reads this state, so it does nothing until the check has finished with players.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.game.domain.usecases.CreateRevengePlayersUseCase
import com.obledex.app.game.domain.usecases.PlayRevengeUseCase
import kotlinx.coroutines.launch

class ErrorViewModel(
    private val gameCardViewModel: GameCardViewModel,
    matchContext: MatchContext?,
    private val applicationScope: ApplicationScope,
    private val createRevengePlayers: CreateRevengePlayersUseCase,
    private val playRevengeUseCase: PlayRevengeUseCase,
    private val actorManager: ActorManager,
) : AbstractStateReducerFlowViewModel<ErrorViewModel.State, ErrorViewModel.Event>(
        State(matchContext),
    ) {

    private val logger = EloLogger()

    init {
        coroutineScope.launch {
            val match = matchContext as? AbstractMatchContext

            // only an abstract match context can offer a revenge
            if (match == null) {
                return@launch updateState { it.copy(creatingMatch = false) }
            }

            val user = actorManager.actorUser()

            // no revenge once the match has reached its round limit
            val currentMatch = match.currentMatch
            val maxRounds = currentMatch.maxRounds
            // A null maxRounds means no limit, so the check is skipped; with maxRounds 3 and round
            // 3 no revenge is offered.
            if (maxRounds != null &&
                currentMatch.round >= maxRounds
            ) {
                return@launch updateState { it.copy(creatingMatch = false) }
            }

            // prepare the players for a revenge match
            val result = createRevengePlayers.invoke(
                actorUser = user,
                matchContext = match,
            )
            // The returned players are kept only when the match is startable; otherwise they are
            // dropped below.
            if (result.matchStartable is MatchStartable.True) {
                return@launch updateState {
                    it.copy(
                        creatingMatch = false,
                        revengePlayers = result.players,
                    )
                }
            }
            updateState { it.copy(creatingMatch = false) }
        }
    }

    /**
     * Clears both fields, so canStartRevenge becomes false and ContinueMatch is ignored.
     */
    override fun handleError(error: Throwable) {
        updateState { it.copy(creatingMatch = false, revengePlayers = null) }
    }

    override fun reduce(state: State, event: Event): State? {
        return when (event) {
            is Event.CloseMatch -> {
                gameCardViewModel.dismiss()
                null
            }

            is Event.ContinueMatch -> {
                val match = state.matchContext as? AbstractMatchContext
                    ?: return null
                // Ignores the event while the first check or an earlier revenge start is still
                // running, or when no players were found.
                if (state.creatingMatch || state.revengePlayers == null) {
                    null
                } else {
                    // Quits the current match as broken, acknowledges its result, then starts the
                    // revenge, in that order. A failure at any step is logged and clears the
                    // state, so no revenge is offered after it.
                    coroutineScope.launch {
                        val user = actorManager.actorUser()
                        runCatching {
                            match.quitMatch(RemoteMatchApi.QuitReason.BrokenMatch)
                            match.acknowledgeResult(true)
                            playRevengeUseCase.invoke(
                                user,
                                gameCardViewModel.gameContext,
                                match,
                                state.revengePlayers,
                            )
                        }.onFailure { error ->
                            logger.error(error) { "unable to play revenge" }
                            updateState { currentState ->
                                currentState.copy(
                                    creatingMatch = false,
                                    revengePlayers = null,
                                )
                            }
                        }
                    }
                    // Set at once, before the coroutine runs, so a repeated ContinueMatch hits the
                    // guard above; it stays true after a successful start.
                    state.copy(creatingMatch = true)
                }
            }

            else -> null
        }
    }

    sealed interface Event {
        object CloseMatch : Event
        object ContinueMatch : Event
    }

    data class State(
        val matchContext: MatchContext?,
        val creatingMatch: Boolean = true,
        val revengePlayers: List<Player>? = null,
    ) {
        /**
         * Recomputed by copy, since copy calls the constructor again.
         */
        val canStartRevenge = revengePlayers != null
    }
}
