/*
 * Runs the pool-match step of a game card: the state starts from the context's pool match, and a
 * JoinMatch event launches a coroutine that either joins that match (or a previously found
 * alternative) or starts a new match against a random opponent. Both paths pass the resulting
 * match context to the game context. When joining fails, it searches the manager's pool matches
 * for another one of the same game and language; if none is found, it prices a random match
 * instead. The joiningMatch flag blocks repeated launches and is reset on every failure path.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.jewelPrice
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.domain.usecases.StartMatchCostUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.domain.usecases.StartMatchUseCase
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.user.User
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.feature.poolmatches.domain.PoolMatchContext
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import com.obledex.app.feature.poolmatches.domain.repository.PoolMatchManager
import com.obledex.app.feature.poolmatches.domain.usecases.JoinPoolMatchUseCase
import kotlinx.coroutines.launch

class PoolMatchViewModel(
    private val gameCardViewModel: GameCardViewModel,
    private val matchContext: PoolMatchContext,
    private val startMatch: StartMatchUseCase,
    private val startMatchCost: StartMatchCostUseCase,
    private val joinPoolMatch: JoinPoolMatchUseCase,
    private val poolMatchManager: PoolMatchManager,
    private val actorManager: ActorManager,
) : AbstractStateReducerFlowViewModel<PoolMatchViewModel.State, PoolMatchViewModel.Event>(
    initialState = State(
        poolMatch = matchContext.poolMatch
    )
) {
    /**
     * Read once at construction; both match paths emit their result through this and record the
     * new match key here.
     */
    private val gameContext = gameCardViewModel.gameContext

    // A failed search for an alternative re-enables joining, so the user can try again.
    override fun handleError(error: Throwable) {
        updateState { it.copy(joiningMatch = false) }
    }

    /**
     * The cost default is only computed on construction, so a copy that changes alternative keeps
     * the old cost unless cost is passed too, as the failure path does.
     */
    data class State(
        val poolMatch: PlayablePoolMatch,
        val joiningMatch: Boolean = false,
        val isValid: Boolean = true,
        val alternative: PlayablePoolMatch? = null,
        val cost: Cost? = alternative?.cost ?: poolMatch.cost
    ) {
        // Creator of the alternative match if there is one, otherwise of the pool match.
        val creatorUser: User = alternative?.creatorUser ?: poolMatch.creatorUser

        /**
         * Position of the creator among the same match's players, or 0 when not found; players [A,
         * B] with creator B gives 1.
         */
        private val creatorIndex = (alternative?.players ?: poolMatch.players).indexOfFirstOrNull {
            it.userId == creatorUser.userId
        } ?: 0

        val creatorPlayer = UserPlayer(
            index = creatorIndex,
            player = PlayerInput.user(userId = creatorUser.userId),
            user = creatorUser
        )
    }

    interface Event {
        object CloseMatch : Event
        object JoinMatch : Event
    }

    /**
     * Returns null instead of a new state for a JoinMatch while one is already in flight, and for
     * any other Event implementation.
     */
    override fun reduce(state: State, event: Event): State? {
        return when (event) {
            Event.CloseMatch -> {
                // Setting joiningMatch after dismissing makes any later JoinMatch return null.
                gameCardViewModel.dismiss()
                state.copy(joiningMatch = true)
            }

            Event.JoinMatch -> {
                when {
                    state.joiningMatch -> null
                    else -> coroutineScope.launch {
                        when {
                            // isValid starts true, so the first attempt joins; it turns false only
                            // when no alternative was found, routing the next JoinMatch to a new
                            // match.
                            state.isValid -> joinPoolMatch(state)
                            else -> startNewMatch(state)
                        }
                    }.let { state.copy(joiningMatch = true) }
                }
            }

            else -> null
        }
    }

    private suspend fun joinPoolMatch(currentState: State) {
        runCatching {
            // A null result is turned into an exception so it takes the same failure path; on
            // success joiningMatch stays true.
            val context = requireNotNull(joinPoolMatch.invoke(currentState.alternative ?: matchContext.poolMatch))
            gameContext.emitNextMatchContext(context)
        }.onFailure {
            // Joining failed, so try to get an alternative pool match for this game
            val language = matchContext.poolMatch.contentLanguage
            val alternative = poolMatchManager.poolMatches.value
                .asSequence()
                .filter {
                    // Skips the original match, the alternative just tried, and reverse matches;
                    // the language filter passes every match when the original has no language.
                    it.gameId == matchContext.gameId &&
                            it.matchId != matchContext.matchId &&
                            it.matchId != currentState.alternative?.matchId &&
                            !it.isReverse
                }
                .filter { language == null || language == it.contentLanguage }
                .firstOrNull()

            val user = actorManager.actorUser()
            // Either the alternative's own cost or the cost of a random-opponent match for this
            // game package; the latter is later sent as the jewel price in startNewMatch.
            val cost = if (alternative != null) alternative.cost else startMatchCost.invoke(
                actorUser = user,
                gamePackage = matchContext.gamePackage,
                player = PlayerInput.randomOpponent
            )

            // Flip the loading here back to false and rerender the
            // ui. Depending on the existence of an alternative it
            // opens the outlet to start a random match.
            updateState {
                it.copy(
                    joiningMatch = false,
                    isValid = alternative != null,
                    alternative = alternative,
                    cost = cost
                )
            }
        }
    }

    private suspend fun startNewMatch(currentState: State) {
        runCatching {
            val user = actorManager.actorUser()
            val context = requireNotNull(
                startMatch(
                    user,
                    listOf(PlayerInput.randomOpponent),
                    matchContext.gameId,
                    null,
                    matchContext.poolMatch.contentLanguage?.code,
                    currentState.cost?.price?.jewelPrice,
                ) {
                    // The key delivered to this callback is stored before the finished context is
                    // emitted below.
                    gameContext.updateMatchKey(it.key)
                }
            )
            gameContext.emitNextMatchContext(context)
        }.onFailure {
            // isValid stays false, so a retry starts a new match again.
            updateState { it.copy(joiningMatch = false) }
            // TODO: Error handling
        }
    }
}
