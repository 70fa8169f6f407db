/*
 * Runs the introduction step of a game card before play begins. At creation it loads the actor
 * user, the first user player who is not the actor and the match cost, switches from Loading to
 * Loaded, and starts play by itself if the match context reports the match as accepted. In Loaded
 * state, JoinGame launches an accept call that plays on success, and CloseMatch surrenders,
 * acknowledges the result and dismisses the card. Errors, Play events and dismissal all go to the
 * parent GameCardViewModel.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.jewelPrice
import com.obledex.app.billing.domain.models.price
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.user.User
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.game.domain.usecases.AcceptMatchCostUseCase
import com.obledex.app.game.domain.usecases.AcceptMatchUseCase
import kotlinx.coroutines.launch

class IntroductionViewModel(
    private val gameCardViewModel: GameCardViewModel,
    gameCardState: GameCardState.Introduction,
    private val acceptMatchCost: AcceptMatchCostUseCase,
    private val acceptMatch: AcceptMatchUseCase,
    private val actorManager: ActorManager,
) : AbstractStateReducerFlowViewModel<IntroductionViewModel.State, IntroductionViewModel.Event>(
    initialState = State.Loading(gameCardState.matchContext),
) {
    private val matchContext = gameCardState.matchContext

    /**
     * Errors are not handled here; they are passed on to the card view model.
     */
    override fun handleError(error: Throwable) {
        gameCardViewModel.handleError(error)
    }

    init {
        coroutineScope.launch {
            val actorUser = actorManager.actorUser()
            // first throws when no UserPlayer other than the actor exists; handleError then hands
            // the error to the card.
            val opponent = gameCardState.players.filterIsInstance<UserPlayer>().first { !it.isActor }
            val cost = acceptMatchCost(
                actorUser = actorUser,
                gamePackage = matchContext.gamePackage,
                creatorId = matchContext.currentMatch.creatorId ?: "",
                round = matchContext.round,
            )
            updateState {
                State.Loaded(actorUser, matchContext, opponent, cost)
            }
            // runCatching swallows a failed or cancelled await, so that failure never reaches
            // handleError. Only a true result starts play; false or null leaves the introduction
            // on screen.
            runCatching {
                if (matchContext.matchAccepted.await() == true) {
                    gameCardViewModel.handleEvent(GameCardEvent.Play)
                }
            }
        }
    }

    override fun reduce(state: State, event: Event) = when (state) {
        is State.Loaded -> when (event) {
            Event.JoinGame -> {
                // While a request is running this returns null instead of a new state, so a
                // repeated tap launches no second request.
                if (state.isCreatingMatch) null
                else {
                    coroutineScope.launch {
                        runCatching {
                            val matchId = matchContext.matchId
                            val gameId = matchContext.gameId
                            val round = matchContext.round
                            // If the cost or its price is missing, null is sent as the validated
                            // currency value.
                            val validatedCurrencyValue = state.cost?.price?.jewelPrice
                            if (acceptMatch(matchId, gameId, round, validatedCurrencyValue)) {
                                gameCardViewModel.handleEvent(GameCardEvent.Play)
                            }
                        }.onFailure { gameCardViewModel.handleError(it) }
                    }
                    // The flag is set in the returned state before the launched coroutine does its
                    // work, which is what blocks repeated JoinGame or CloseMatch events.
                    state.copy(isCreatingMatch = true)
                }
            }

            Event.CloseMatch -> {
                if (state.isCreatingMatch) null
                else {
                    coroutineScope.launch {
                        runCatching {
                            // acknowledgeResult runs only if quitMatch succeeds. Failures of
                            // either are swallowed, and dismiss runs afterwards in every case.
                            matchContext.quitMatch(RemoteMatchApi.QuitReason.Surrender)
                            matchContext.acknowledgeResult(true)
                        }
                        gameCardViewModel.dismiss()
                    }
                    state.copy(isCreatingMatch = true)
                }
            }
        }

        is State.Loading -> null
    }

    sealed interface State {
        data class Loading(
            val matchContext: AbstractMatchContext,
        ) : State

        data class Loaded(
            val actorUser: User,
            val matchContext: AbstractMatchContext,
            val opponent: GameCardPlayer,
            val cost: Cost? = null,
            val isCreatingMatch: Boolean = false,
        ) : State {
            /**
             * These are computed in the constructor, so every copy() recomputes them, and
             * isPreview uses the EloClock time of that moment.
             */
            val isFirstRound = matchContext.round == 1
            val isPreview = matchContext.gamePackage.isPreview(EloClock.currentTimeMillis())
        }
    }

    sealed interface Event {
        object JoinGame : Event
        object CloseMatch : Event
    }
}
