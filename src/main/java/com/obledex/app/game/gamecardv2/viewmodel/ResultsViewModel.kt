/*
 * Shows the end-of-match results card and turns the player's choice into the next step: a revenge
 * match, a match against a random opponent, ending the series, or closing the card. On creation it
 * builds per-player results once, then recomputes revenge availability, players, cost and the win
 * balance whenever the actor's bookmarks or premium flag or the game of the week change. Events
 * pass through reduce, which returns the new State and starts any network work in coroutines. The
 * isCreatingMatch flag, set by reduce and cleared by continueMatch on failure, keeps a second
 * match request from starting while one is pending.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import android.content.Context
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.jewelPrice
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.domain.usecases.StartMatchCostUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.id
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.game.domain.usecases.CreatePlayerResultsUseCase
import com.obledex.app.game.domain.usecases.CreateRevengePlayersUseCase
import com.obledex.app.game.domain.usecases.PlayRevengeUseCase
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * Holds the finished match, its context and the card's players; the parent GameCardViewModel
 * supplies the game context used to load and start matches and is told to dismiss the card.
 */
class ResultsViewModel(
    private val gameCardViewModel: GameCardViewModel,
    actor: User,
    val result: Match,
    val players: List<GameCardPlayer>,
    val matchContext: AbstractMatchContext,
    private val context: Context,
    private val createPlayerResults: CreatePlayerResultsUseCase,
    private val createRevengePlayers: CreateRevengePlayersUseCase,
    private val startMatchCost: StartMatchCostUseCase,
    private val playRevengeUseCase: PlayRevengeUseCase,
    private val applicationScope: ApplicationScope,
    private val actorManager: ActorManager,
    private val groupManager: GroupManager,
    private val dialogManager: DialogManager,
    private val challengeManager: ChallengeManager,
) : AbstractStateReducerFlowViewModel<ResultsViewModel.State, ResultsViewModel.Event>(
    initialState = State(actor, result, matchContext, players),
) {

    private val logger: Logger = EloLogger()
    /**
     * Every log line from this instance carries the match context id, so logs from several cards
     * can be told apart.
     */
    private val marker: Marker = Marker(matchContext.id)

    init {
        logger.debug(marker = marker) { "init" }
        coroutineScope.launch {
            logger.debug(marker = marker) { "creating initials results: $result" }
            // Results are stored before the combine below is collected, so the first revenge
            // update already sees filled playerResults.
            val playerResults = createPlayerResults(actor, matchContext, result, true)
            updateState {
                it.copy(playerResults = playerResults)
            }

            // Only the game of the week is passed on; the actor flow just triggers a recompute,
            // and the distinctUntilChanged keeps unrelated user changes (anything but bookmarks
            // and premium) from causing one.
            combine(
                actorManager.actorUser.filterNotNull().distinctUntilChanged { user1, user2 ->
                    user1.gameBookmarks == user2.gameBookmarks && user1.premium == user2.premium
                },
                challengeManager.gameOfTheWeek,
            ) { _, gameOfTheWeek -> gameOfTheWeek }.onEachLatest {
                // This runs after playerResults were stored above, so the percentage is computed
                // from filled results. Whether a revenge can start, with whom and at what cost is
                // worked out again on every game-of-the-week or bookmark change.
                val revenge = createRevengePlayers(actor, matchContext)
                // The percentage is read from the state inside updateState, so it uses the
                // playerResults stored at the time of this update.
                updateState { state ->
                    state.copy(
                        matchStartable = revenge.matchStartable,
                        revengePlayers = revenge.players,
                        cost = revenge.cost,
                        wltPercentage = wltPercentage(state.playerResults),
                    )
                }
            }.launchIn(this)
        }
    }

    /**
     * Errors reaching the base class are only logged; no dialog is shown and the state is
     * unchanged.
     */
    override fun handleError(error: Throwable) {
        logger.error(error, marker) { "handleError" }
    }

    /**
     * Each branch returns either a copied State or null; null is returned by branches that make no
     * state change of their own.
     */
    override fun reduce(state: State, event: Event): State? {
        when (event) {
            Event.CloseMatch -> {
                // Runs in the application scope because the card is dismissed right after, without
                // waiting; failures inside are caught by runCatching and dropped.
                applicationScope.launch {
                    runCatching {
                        // If a follow-up match already exists, it is loaded, surrendered and
                        // acknowledged before the current match is acknowledged.
                        matchContext.nextMatch.value?.let { next ->
                            gameCardViewModel.gameContext.loadMatchContext(
                                next.matchId,
                                next.round,
                            )?.let { nextMatchContext ->
                                nextMatchContext.quitMatch(RemoteMatchApi.QuitReason.Surrender)
                                nextMatchContext.acknowledgeResult(true)
                            }
                        }
                        matchContext.acknowledgeResult(true)
                    }
                }
                gameCardViewModel.dismiss()
                return null
            }

            Event.OneLastRound -> return state.copy(oneLastRound = true)

            Event.ContinueMatch -> {
                // Ignores the tap while a match is being created, so a double tap starts only one
                // request.
                if (state.isCreatingMatch) {
                    return null
                }
                // Prefers the players of an existing revenge match, then the computed revenge
                // players; with neither the event does nothing.
                val players = state.revengeMatch?.players ?: state.revengePlayers ?: return null

                coroutineScope.launch {
                    continueMatch(
                        actor = state.actor,
                        matchContext = matchContext,
                        oneLastRound = state.oneLastRound,
                        players = players,
                        cost = state.cost,
                    )
                }

                // Stays true on success; continueMatch sets it back to false only if the start
                // fails or reports no success.
                return state.copy(isCreatingMatch = true)
            }

            Event.ChangePlayerToRandom -> {
                if (state.isCreatingMatch) {
                    return null
                }
                // A fresh pairing of the actor against a random opponent, started without the
                // one-last-round option and charged at communityCost.
                val players = listOf(
                    RemoteMatchApi.CreateMatchPlayer(
                        type = PlayerType.User,
                        userId = state.actor.userId,
                    ),
                    RemoteMatchApi.CreateMatchPlayer(type = PlayerType.Random),
                )
                coroutineScope.launch {
                    continueMatch(
                        actor = state.actor,
                        matchContext = matchContext,
                        oneLastRound = false,
                        players = players,
                        cost = state.communityCost,
                    )
                }
                return state.copy(isCreatingMatch = true)
            }

            Event.EndSeries -> {
                logger.debug { "endSeries.1" }
                // If matchContext is not a MatchContext, the cast throws inside runCatching, the
                // quit and acknowledge are skipped, and the card is still dismissed.
                coroutineScope.launch {
                    runCatching {
                        logger.debug { "endSeries.2" }
                        (matchContext as MatchContext).quitMatch(RemoteMatchApi.QuitReason.EndSeries)
                        logger.debug { "endSeries.3" }
                        matchContext.acknowledgeResult(true)
                        logger.debug { "endSeries.4" }
                    }
                    gameCardViewModel.dismiss()
                }
                // Setting isCreatingMatch here also blocks ContinueMatch and ChangePlayerToRandom
                // while the series is being ended.
                return state.copy(isCreatingMatch = true)
            }

            Event.DismissCard -> return null
        }
    }

    override fun dispose() {
        logger.debug(marker = marker) { "dispose" }
        super.dispose()
    }

    /**
     * Starts the next match through PlayRevengeUseCase, passing the jewel price of the cost if
     * there is one; cost null means no jewel price is sent.
     */
    private suspend fun continueMatch(
        actor: User,
        matchContext: AbstractMatchContext,
        oneLastRound: Boolean = false,
        players: List<PlayerInput>,
        cost: Cost? = null,
    ) {
        logger.info(marker = marker) { "continueMatch" }
        runCatching {
            val success = playRevengeUseCase(
                actorUser = actor,
                gameContext = gameCardViewModel.gameContext,
                matchContext = matchContext,
                players = players,
                oneLastRound = oneLastRound,
                jewelPrice = cost?.price?.jewelPrice,
                marker = marker,
            )
            // A false result is not treated as an error: no dialog, only the flag is cleared so
            // the buttons work again.
            if (!success) {
                updateState {
                    it.copy(isCreatingMatch = false)
                }
            }
        }.onFailure {
            // A thrown failure shows an error dialog and also clears the flag.
            dialogManager.showError(it)
            updateState {
                it.copy(isCreatingMatch = false)
            }
        }
    }

    /**
     * Maps the series win counts of players 0 and 1 to a balance between 0.25 and 0.75, with 0.5
     * as even. Missing results count as 0 wins. Example: 3 against 1 gives diff 2, total 4, 2/4 +
     * 0.5 = 1.0, capped to 0.75; 1 against 2 gives -1/3 + 0.5 ≈ 0.17, raised to 0.25; equal wins
     * or no wins stay at 0.5.
     */
    private fun wltPercentage(playerResults: Map<Int, PlayerResult>): Float {
        val firstPlayerWins =
            playerResults[0]?.details?.get(PlayerResult.ScoringContext.Series)?.scoring?.statistic?.wins
                ?: 0
        val secondPlayerWins =
            playerResults[1]?.details?.get(PlayerResult.ScoringContext.Series)?.scoring?.statistic?.wins
                ?: 0
        val diff = (firstPlayerWins - secondPlayerWins).toFloat()
        val total = (firstPlayerWins + secondPlayerWins).toFloat()
        val limit = 0.75f
        var percentage = 0.5f
        if (total != 0f && diff != 0f) {
            percentage = (diff / total + 0.5f).coerceAtMost(limit).coerceAtLeast(1 - limit)
        }
        return if (percentage < 0) {
            percentage + 1
        } else {
            percentage
        }
    }

    /**
     * Immutable snapshot of the card; every change is made by copy inside reduce or updateState.
     */
    data class State(
        val actor: User,
        val result: Match,
        val matchContext: AbstractMatchContext,
        val players: List<GameCardPlayer>,
        val playerResults: Map<Int, PlayerResult> = emptyMap(),
        val slogan: String? = null,
        val wltPercentage: Float? = null,
        val matchStartable: MatchStartable? = null,
        val revengePlayers: List<Player>? = null,
        val cost: Cost? = null,
        val communityCost: Cost? = null, // challenger vs random
        val group: Group? = null,
        val isCreatingMatch: Boolean = false,
        val revengeMatch: Match? = null,
        val oneLastRound: Boolean = false,
        val finalResults: Boolean = false,
    )

    /**
     * User actions on the results card, each handled by one branch of reduce.
     */
    sealed interface Event {
        object CloseMatch : Event
        object OneLastRound : Event
        object ContinueMatch : Event
        object ChangePlayerToRandom : Event
        object EndSeries : Event
        object DismissCard : Event
    }
}
