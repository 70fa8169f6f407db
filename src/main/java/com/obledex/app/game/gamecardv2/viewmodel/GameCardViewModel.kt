/*
 * Drives one game card by turning each match context from the game context into a card state and
 * then reacting to user and match events. For each new match context, the init block picks the
 * state (offer, pool match, introduction, player joined, play or loading) and then keeps
 * collecting that match's errors. Events go through reduce, which can launch background work that
 * replaces the state later through updateState. The card model reads isRemovable and isError
 * through callbacks registered at construction, so both always reflect the current state.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.jewelPrice
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.domain.usecases.ApplyAssetActionUseCase
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.id
import com.obledex.app.core.business.game.domain.usecases.MatchErrorsUseCase
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.acknowledgeOf
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.isInvitationFrom
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.game.model.playerByUserId
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScoring
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.poolmatches.domain.PoolMatchContext
import com.obledex.app.game.domain.mappers.GameCardPlayerMapper
import com.obledex.app.game.domain.models.GameCardModel
import com.obledex.app.game.domain.usecases.AcceptMatchCostUseCase
import com.obledex.app.game.domain.usecases.CheckAutoRevengeUseCase
import com.obledex.app.game.domain.usecases.DownloadGamePackageUseCase
import com.obledex.app.game.domain.usecases.RewardMatchUseCase
import com.obledex.app.game.impl.MatchBehavior

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn

/**
 * Starts in Loading with no actor, using the game context's current match context, until the first
 * emission of the match context flow supplies an actor.
 */
class GameCardViewModel(
    private val gameCardModel: GameCardModel,
    internal val userManager: UserManager,
    internal val mapGameCardPlayers: GameCardPlayerMapper,
    internal val checkAutoRevenge: CheckAutoRevengeUseCase,
    internal val rewardMatch: RewardMatchUseCase,
    private val acceptMatchCost: AcceptMatchCostUseCase,
    private val applyAssetAction: ApplyAssetActionUseCase,
    internal val matchErrors: MatchErrorsUseCase,
    private val downloadGamePackage: DownloadGamePackageUseCase,
    private val scoringManager: ScoringManager
) : AbstractStateReducerFlowViewModel<GameCardState, GameCardEvent>(
    initialState = GameCardState.Loading(
        actor = null,
        matchContext = gameCardModel.gameContext.currentMatchContext
    )
) {
    val gameContext: GameContext = gameCardModel.gameContext
    /**
     * Replaced on each new match context, so log lines carry the id of the match being shown.
     */
    internal var marker = Marker(gameContext.currentMatchContext.id)
    internal val logger: Logger = EloLogger()
    /**
     * Only used in isRemovable, to decide whether the card can go into the card stack.
     */
    private val matchBehavior = MatchBehavior()

    init {
        logger.debug(marker = marker) { "init" }
        // Both callbacks read this view model's live state, so the card model never holds a stale
        // copy.
        gameCardModel.isRemovable = {
            isRemovable(it)
        }

        gameCardModel.isError = {
            this.isError
        }

        // Runs on the view model's own coroutineScope for as long as that scope lives.
        gameContext.matchContext
            .onEachLatest { matchContext ->
                marker = Marker(matchContext.id)
                logger.debug(marker = marker) {
                    "onMatchContext: ${matchContext.id}"
                }

                val actor = userManager.actorUser()
                val match = matchContext.currentMatch
                val gamePackage = matchContext.gamePackage
                // Players are mapped before the branch, so every state chosen below carries the
                // same player list.
                val players = mapGameCardPlayers(match, gamePackage)

                when (matchContext) {
                    is MatchOfferContext -> updateState { GameCardState.MatchOffer(actor, matchContext, players) }

                    is PoolMatchContext -> updateState { GameCardState.PoolMatch(actor, matchContext, players) }

                    else -> {
                        // Match contexts that are neither offers nor pool matches get a real state
                        // only if they are AbstractMatchContext; any other kind stays in Loading.
                        if (matchContext is AbstractMatchContext) {
                            val currentMatch = matchContext.currentMatch
                            // The current state is passed in, so a card that already shows Results
                            // is not turned back into an introduction.
                            val isIntroduction =
                                isIntroduction(actor, currentMatch, matchContext.gamePackage, state.value)
                            val isPlayerJoined = playerJoined(actor.userId, matchContext.currentMatch)
                            logger.debug(marker = marker) {
                                "onMatchContext: is abstract; isIntroduction=$isIntroduction; isPlayerJoined=$isPlayerJoined"
                            }
                            when {
                                isIntroduction -> updateState {
                                    GameCardState.Introduction(actor, matchContext, players)
                                }

                                isPlayerJoined -> updateState {
                                    GameCardState.PlayerJoined(actor, matchContext, players)
                                }

                                else -> {
                                    play(actor, matchContext, players)
                                }
                            }
                        } else {
                            updateState { GameCardState.Loading(actor, matchContext, players) }
                        }
                    }
                }
                // coroutineScope waits for its children, so this block stays suspended while match
                // errors are being collected. checkAutoRevenge runs after the collector is
                // launched.
                coroutineScope {
                    launch {
                        matchErrors(matchContext).collect { onMatchError(it) }
                    }
                    if (matchContext is AbstractMatchContext) checkAutoRevenge(actor, gameContext, matchContext, matchContext.currentMatch)
                }
            }.launchIn(coroutineScope)
    }

    /**
     * Checks run top to bottom and the first match wins. For example, Results where the actor quit
     * gives true, while Results where the actor did not quit falls through to the checks on the
     * live match context.
     */
    fun isRemovable(onTopCardDown: Boolean): Boolean =
        state.value.let { state ->
            when {
                // gameCard and game in error state
                state is GameCardState.Error -> true

                state is GameCardState.PoolMatch -> true

                // results
                state is GameCardState.Results && state.matchContext?.currentMatch?.isQuit(state.actor.userId) == true -> true
                // match offer
                state is GameCardState.MatchOffer && !state.matchContext.currentMatch.isStartableByActor(state.actor.userId) -> true

                // rookie quit button
                state is GameCardState.NewbieQuit -> true

                else -> {
                    val currentMatchContext = gameContext.currentMatchContext
                    // The initial Loading state has no actor, so a card that never got a match
                    // context can always be removed.
                    val actorUserId = state.actor?.userId
                    when {
                        actorUserId == null -> true

                        // invitation by default can always be removed
                        currentMatchContext.match.value.isInvitationFrom(actorUserId) -> true

                        // addable to card-stack
                        matchBehavior.isAddableToCardStack(actorUserId, currentMatchContext) -> false

                        (currentMatchContext.currentMatch.finished && !onTopCardDown) -> false

                        else -> true
                    }
                }
            }
        }

    val isError: Boolean
        get() = state.value is GameCardState.Error

    /**
     * Keeps the previous actor and match context, so the error card can still name its match.
     */
    override fun handleError(error: Throwable) {
        logger.error(error, marker) { "handleError" }
        // Also reached from onMatchError when the match is not finished.
        updateState { GameCardState.Error(it.actor, it.matchContext, error = error) }
    }

    /**
     * Every state and event pair not listed returns null. Dismissed returns null for every event.
     */
    override fun reduce(
        state: GameCardState,
        event: GameCardEvent
    ): GameCardState? {
        logger.debug(marker = marker) { "reduce(${state::class.simpleName}): $event" }

        return when (state) {
            is GameCardState.Dismissed -> null

            is GameCardState.Play -> when (event) {
                is GameCardEvent.PlayerJoined -> GameCardState.PlayerJoined(
                    actor = state.actor,
                    matchContext = state.matchContext,
                    players = state.players
                )

                is GameCardEvent.AcknowledgeResults -> {
                    // Guards against duplicate or stray events. Once preparingResults is set, a
                    // second AcknowledgeResults returns null, as does one whose match key differs
                    // from the card's.
                    val isActualMatch = !state.preparingResults && event.match.matchKey == state.matchContext.key
                    if (!isActualMatch) {
                        null
                    } else {
                        // Rewarding and mapping run asynchronously. The copy returned below marks
                        // the card as preparing, and the launched job later replaces it with
                        // NewbieQuit or Results. The result is acknowledged alongside.
                        coroutineScope.launch { reduceAcknowledge(event, state.matchContext) }
                        // These steps run in sequence. The reward comes first, then players are
                        // remapped from the event's match, so the final state shows the finished
                        // match rather than the one in the context.
                        coroutineScope.launch {
                            rewardMatch(state.actor, state.matchContext)
                            val players = mapGameCardPlayers(event.match, state.matchContext.gamePackage)
                            // newbieQuit may also start the jewel refund; its Boolean tells whether
                            // the newbie gets one.
                            val (quitNewbie, withRefund) = newbieQuit(event.match.matchKey, players)
                            updateState {
                                if (quitNewbie != null) {
                                    GameCardState.NewbieQuit(state.actor, state.matchContext, players, quitNewbie, withRefund)
                                } else {
                                    GameCardState.Results(state.actor, state.matchContext, players, event.match as Match)
                                }
                            }
                        }
                        // Returned at once, while the launched jobs are still running.
                        state.copy(preparingResults = true)
                    }
                }

                else -> null
            }

            is GameCardState.PlayerJoined -> when (event) {
                // The launched play replaces the state when it finishes, so the reducer itself
                // returns null.
                GameCardEvent.Play -> {
                    coroutineScope.launch { play(state.actor, state.matchContext, state.players) }
                    null
                }

                else -> null
            }

            is GameCardState.Introduction -> when (event) {
                GameCardEvent.Play -> {
                    coroutineScope.launch { play(state.actor, state.matchContext, state.players) }
                    null
                }

                else -> null
            }

            else -> null
        }
    }

    /**
     * Keeps only the match context and drops actor and players.
     */
    fun dismiss() {
        updateState { GameCardState.Dismissed(it.matchContext) }
    }

    /**
     * Decides whether to show the intro card for a match the actor did not start. Example: a
     * non-pool, two-player match in round 1, created by another user and never acknowledged, gives
     * true.
     */
    private suspend fun isIntroduction(
        actorUser: User,
        match: Match,
        gamePackage: GamePackage,
        currentState: GameCardState
    ): Boolean {
        // Offers, matches with more than two players and cards already showing results never get
        // an introduction.
        if (match.matchOffer || match.players.size > 2 || currentState is GameCardState.Results) {
            return false
        }

        // A missing acknowledgement counts as index -1. Any other index means the match was
        // already acknowledged.
        if ((match.acknowledgement?.index ?: -1) != -1) return false

        // A pool match the actor created but in which the actor is not the first player.
        val isPoolMatchReceived = with(match) { poolMatch && creatorId == actorUser.userId && players.firstOrNull()?.userId != actorUser.userId }

        val player = match.playerByUserId(actorUser.userId)
        // After round 1, the accept cost is asked for only when the actor's player has no jewel
        // price yet. An introduction then needs that cost to carry a jewel price.
        val acceptCost = if (match.round != 1 && player?.jewelPrice == null) {
            acceptMatchCost.invoke(actorUser, gamePackage, match.creatorId ?: "", match.round)
        } else {
            null
        }

        // Every condition must hold. Non-pool matches need a creator other than the actor, and
        // pool matches need isPoolMatchReceived.
        return with(match) {
            // a match created by someone else, or a pool match that was received
            (round == 1 || acceptCost?.price?.jewelPrice != null) &&
                (creatorId != actorUser.userId || isPoolMatchReceived).and(
                    !poolMatch || isPoolMatchReceived
                )
        }
    }

    /**
     * Works only on two-player cards. It returns the first user player who quit at Rookie or
     * Newbie level, and whether the actor is owed a refund.
     */
    internal suspend fun newbieQuit(matchKey: MatchKey, players: List<GameCardPlayer>): Pair<UserPlayer?, Boolean> {
        if (players.size != 2) return null to false

        val userPlayers: List<UserPlayer> = players.filterIsInstance<UserPlayer>()
        val quitNewbiePlayer = userPlayers
            .firstOrNull { it.quit && (it.user.experienceLevel == UserExperienceLevel.Rookie || it.user.experienceLevel == UserExperienceLevel.Newbie) }
            ?: return null to false

        // A refund is due only when the actor is not the quitter and the actor's player has a
        // jewel price. A missing actor gives false.
        val receiverHasJewelRefund = userPlayers.firstOrNull { it.isActor }?.player?.let { it.userId != quitNewbiePlayer.user.userId && (it as? Player)?.jewelPrice != null } ?: false
        if (receiverHasJewelRefund) {
            // The asset action runs in its own job, so the caller gets the pair without waiting
            // for it.
            coroutineScope.launch {
                applyAssetAction(AssetActionId.NewbieMatchCancelled, matchKey.toString())
            }
        }
        return quitNewbiePlayer to receiverHasJewelRefund
    }

    /**
     * True only for a round 1 pool match that the actor created, that has the actor first, two
     * players at most and is not finished.
     */
    private fun playerJoined(userId: String, match: MatchInput): Boolean {
        if (match is Match &&
            match.round == 1 &&
            match.poolMatch &&
            match.creatorId == userId &&
            match.players.firstOrNull()?.userId == userId &&
            match.players.size <= 2 &&
            !match.finished
        ) {
            // Only the first player whose joined flag is true is checked. If that player is the
            // actor, or has already acknowledged, the result is false.
            match.players.firstOrNull { it.joined == true }?.let {
                if (match.acknowledgeOf(it) == -1 && it.userId != userId) {
                    logger.info(marker = marker) { "playerJoined: $match" }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Both result kinds are handled alike. A finished match is routed through reduce as
     * AcknowledgeResults, so the results still show; otherwise the card goes to Error.
     */
    internal fun onMatchError(result: MatchErrorsUseCase.Result) {
        when (result) {
            is MatchErrorsUseCase.Result.MatchDeleted -> {
                if (result.match.finished) {
                    handleEvent(GameCardEvent.AcknowledgeResults(result.match))
                } else {
                    handleError(result.throwable)
                }
            }

            is MatchErrorsUseCase.Result.Error -> {
                if (result.match.finished) {
                    handleEvent(GameCardEvent.AcknowledgeResults(result.match))
                } else {
                    handleError(result.throwable)
                }
            }
        }
    }

    private suspend fun play(
        actor: User,
        matchContext: AbstractMatchContext,
        players: List<GameCardPlayer>
    ) {
        val match = matchContext.currentMatch
        // True only for a finished match whose moves the actor has all seen. An unfinished match
        // always gives false.
        val acknowledgeResults = when {
            match.finished -> !match.hasUnseenMoves
            else -> false
        }
        logger.debug(marker = marker) { "play: acknowledgeResults=$acknowledgeResults" }
        // The game package is downloaded before the Play state is set, so Play always carries its
        // files.
        val gamePackage = downloadGamePackage(matchContext)

        // With no scoring or statistic, total is 0, so a new player gets hints. A total of 3 still
        // gives hints, while 4 does not.
        val total = scoringManager.absGameScoring(
            actor.userId,
            matchContext.gameId
        )?.statistic?.total ?: 0

        updateState {
            GameCardState.Play(
                actor = actor,
                matchContext = matchContext,
                players = players,
                files = gamePackage,
                // Hints are shown while the actor has played this game at most three times.
                withHints = total <= 3,
                acknowledgeResults = acknowledgeResults
            )
        }
    }

    /**
     * Logs with the current marker before the base class disposes.
     */
    override fun dispose() {
        logger.debug(marker = marker) { "dispose" }
        super.dispose()
    }
}
