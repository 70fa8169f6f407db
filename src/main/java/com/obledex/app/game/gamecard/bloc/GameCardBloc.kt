/*
 * Drives one game card's screen state: each event is routed to the handler object registered for
 * the current state's exact class, and falls back to the shared handleEvent dispatcher when there
 * is no handler or the handler yields no flow. A MatchContextChanged event picks the first state
 * that fits the new context, in a fixed order: offer, invitation, introduction, player-joined, or
 * else loading the game. It then starts observeJob to follow the match, its errors and the actor's
 * connection. Later MatchUpdated events refresh players, group and reward, and queue
 * AcknowledgeResult once a finished match is not yet committed by the actor. Long work runs in
 * loadingJob, and setting that field to null drops the job it held.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.billing.usecases.PoolMatchRewardUseCase
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.createMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.isCommitted
import com.obledex.app.core.business.game.model.matchSettings
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.ReplaceGameBookmarkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.game.GameSettings
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.obledex.app.game.gamecard.model.GameCardPlayers
import com.obledex.app.game.gamecard.view.PlayerInfoView
import com.obledex.app.game.playerconnection.PlayerConnectionsManager

import java.util.IdentityHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Starts in Loading with no players, the game context's current match context and no reward, until
 * the first MatchContextChanged decides the real state.
 */
class GameCardBloc(
    val gameContext: GameContext,
    val onDismiss: () -> Unit
) : AnyBloc<GameCardState>(
    initialState = GameCardState.Loading(emptyList(), gameContext.currentMatchContext, reward = null)
), KoinComponent {

    private var reloaded: MatchKey? = null

    val logger: Logger = EloLogger()

    /**
     * The logging marker sits in an atomic reference so it can be swapped while the logging calls
     * below keep reading it; each read of marker returns the value set most recently.
     */
    val _marker = AtomicReference(Marker("<null>"))
    private val marker: Marker get() = _marker.get()

    internal val application: EloApplication = get()
    private val playerConnectionsManager: PlayerConnectionsManager = get()
    private val gameSettings: GameSettings = get()

    /**
     * Player list builder for the actor's user id; every change it reports is forwarded to
     * playersListener.
     */
    private val players = GameCardPlayers(get(), get(), application.actorManager.userId, { playersListener(it) })

    private val introduction = GameCardIntroduction(this)
    internal val playerJoined = GameCardPlayerJoined(this)
    private val invitation = GameCardInvitation(this, get(), get())
    private val offer = GameCardOffer(this, get())
    private val results = GameCardResults(this)

    private val poolMatchReward by inject<PoolMatchRewardUseCase>()


    // Map of event handlers for each state class. Must be declared after the handler properties
    @Suppress("UNCHECKED_CAST")
    private val eventHandlers: Map<KClass<out GameCardState>, GameCardEventHandler<GameCardState>> =
        IdentityHashMap<KClass<out GameCardState>, GameCardEventHandler<GameCardState>>().apply {
            put(GameCardState.Offer::class, offer as GameCardEventHandler<GameCardState>)
            put(GameCardState.Introduction::class, introduction as GameCardEventHandler<GameCardState>)
            put(GameCardState.PlayerJoined::class, playerJoined as GameCardEventHandler<GameCardState>)
            put(GameCardState.Invitation::class, invitation as GameCardEventHandler<GameCardState>)
            put(GameCardState.Results::class, results as GameCardEventHandler<GameCardState>)
        }

    /**
     * Both jobs are stored through AutoCancelJobDelegate, so every assignment below, including
     * null, goes through that delegate.
     */
    internal var loadingJob: Job? by AutoCancelJobDelegate()
    private var observeJob: Job? by AutoCancelJobDelegate()

    /**
     * Sits after all property initializers, so start() runs only once the handlers, the players
     * builder and eventHandlers exist.
     */
    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch { onStartTask1() }
        coroutineScope.launch { onStartTask2() }
    }

    override fun CoroutineScope.mapEventToState(event: Any): Flow<GameCardState> {

        val currentState = getCurrentState()

        // The lookup uses the runtime class of the state, so a state class only gets special
        // handling if it has its own entry.
        val handler = eventHandlers[currentState::class]
        return handler?.mapEventToState(this, currentState, event) ?: handleEvent(event)
    }

    internal fun CoroutineScope.handleEvent(event: Any): Flow<GameCardState> = flow { handleEvent(event, this@handleEvent, this) }

    /**
     * The first when handles DismissCard on its own; the second when has no branch for it, so
     * dismissing does nothing else.
     */
    internal suspend fun handleEvent(event: Any, coroutineScope: CoroutineScope, flow: FlowCollector<GameCardState>) {
        when (event) {
            is GameCardEvent.DismissCard -> onDismiss()
        }

        when (event) {
            is GameCardEvent.MatchContextChanged -> {
                // The new state is emitted before observation starts, so the first match updates
                // find a state built for the new context.
                onMatchContextChanged(getCurrentState(), event, flow)

                // Launched in the event's scope, so the error and connection observers that
                // observeMatch starts are children of this job.
                observeJob = coroutineScope.launch { observeMatch(event.matchContext, this) }
            }
            is GameCardEvent.MatchUpdated -> {
                // Updates are ignored while the current state has no actor user, for example
                // before the first context has been handled.
                val actorUser = getCurrentState().actorUser ?: return
                flow.onMatchUpdated(event, actorUser)
            }
            is GameCardEvent.AcknowledgeResult -> {
                // Acknowledging needs the game package and next-match flow that only
                // AbstractMatchContext has; any other context fails with IllegalArgumentException.
                val matchContext = getCurrentState().matchContext as? AbstractMatchContext ?: throw IllegalArgumentException("AcknowledgeResult: matchContext !is AbstractMatchContext")
                val actorUser = application.actorManager.actorUser()
                val players = players.updatePlayers(actorUser, event.match, matchContext.gamePackage)
                loadingJob = null
    
                (matchContext.nextMatch.value)?.let {
                    // If the next match still needs its introduction, only a context for it is
                    // created and no results state is shown.
                    if (introduction.applies(actorUser.userId, it)) {
                        gameContext.createMatchContext(it)
                        return
                    }
                }

                val reward = matchReward(matchContext.currentMatch, actorUser)
                flow.emit(GameCardState.PreparingResults(actorUser, players, matchContext, getCurrentState().onlineStatus, getCurrentState().group, reward))
                // Results are emitted as PreparingResults first, so the card shows that phase
                // while finishAcknowledgement runs.
                loadingJob = coroutineScope.launch { finishAcknowledgement(players, matchContext, reward) }
            }
            is GameCardEvent.Retry -> {
                val state = getCurrentState() as? GameCardState.Error ?: return
                // The busy flag set below makes repeated Retry taps do nothing until the current
                // retry resets the state.
                if (state.isBusy) return
    
                val matchContext = state.matchContext
    
                flow.emit(state.copy(isBusy = true))
                loadingJob = coroutineScope.launch { retryMatchLoad(matchContext) }
            }
            is GameCardEvent.ForceRevenge -> results.forceRevenge(flow)
            is GameCardEvent.CloseMatch -> {
                // NOTE force the commit of the current match
                val state = getCurrentState()
                val current = state.matchContext

                // From an error state the current match is first surrendered; any failure is
                // swallowed so the close can go on.
                if (state is GameCardState.Error) {
                    flow.emit(state.copy(isBusy = true))
                    runCatching { current.quitMatch(RemoteMatchApi.QuitReason.Surrender) }
                }

                // The whole cleanup is wrapped in runCatching; if the next match cannot be loaded
                // or the surrender fails, the current match is not acknowledged, but the card is
                // still dismissed.
                runCatching {
                    // Surrender and acknowledge the next match too, when it can be loaded
                    current.nextMatch.value?.let { next ->
                        gameContext.loadMatchContext(next.matchId, next.round)?.let { nextCtx ->
                            nextCtx.quitMatch(RemoteMatchApi.QuitReason.Surrender)
                            nextCtx.acknowledgeResult(true)
                        }
                    }
                    current.acknowledgeResult(true)
                }

                onDismiss() // Dismiss the current card
            }
            is GameCardEvent.ContinueMatch -> results.continueMatch(event.oneLastRound)
            is GameCardEvent.ChangePlayerToRandom -> results.changePlayer()

            is GameCardEvent.UpdateGameBookmark -> results.updateGameBookmark(event.type)
            is GameCardEvent.ReplaceGameBookmark -> {
                val currentMatchContext = getCurrentState().matchContext
                // The bookmark task runs alongside the navigation; the screen opens without
                // waiting for it.
                coroutineScope.launch { replaceGameBookmarkTask(currentMatchContext) }

                val args = ReplaceGameBookmarkArgs(currentMatchContext.gameId, currentMatchContext.currentMatch.challengeId)
                application.navigator.navigate(ScreenName.ReplaceGameBookmark, args)
            }
            is GameCardEvent.SelectFavoriteGame -> {
                val state = getCurrentState()
                val matchContext = state.matchContext
                val actorUser = application.actorManager.actorUser()

                // A null result covers both a user with no bookmarks and bookmarks without this
                // game; either way the next game is started instead.
                val bookmarkIndex = actorUser.gameBookmarks?.indexOfFirstOrNull { it.gameId == matchContext.gameId }
                if (bookmarkIndex == null) {
                    add(GameCardEvent.StartNextGame) // no matching bookmark, start next game
                    return
                }

                coroutineScope.launch { selectFavoriteGame(state, bookmarkIndex, matchContext, actorUser) }
            }
            is GameCardEvent.StartNextGame -> {
                val state = getCurrentState()
                val matchContext = state.matchContext

                // A next game starts only from Introduction or Results and only when no match is
                // being created, which stops double starts from repeated taps.
                val actorUserId = when {
                    state is GameCardState.Introduction -> when {
                        state.isCreatingMatch -> return
                        else -> state.actorUserId
                    }
                    state is GameCardState.Results && !state.isCreatingMatch -> state.actorUserId
                    else -> return
                }

                // The opponent is the first player whose id differs from the actor's; it is null
                // when there is none, e.g. in a solo match.
                val opponent = state.players.find { it.userId != actorUserId }?.user
                coroutineScope.launch { startNextGameTask(opponent, matchContext) }
            }

            is GameCardEvent.PlayerClicked -> {
                val userId = event.player.userId
                val matchContext = getCurrentState().matchContext
                val match = matchContext.currentMatch


                // Order matters: the actor opens their own profile, any other known user opens
                // that user's profile for this game, and a player with no id opens the info view
                // only if it is a Random player; other clicks are ignored.
                when {
                    userId != null && userId == getCurrentState().actorUser?.userId -> application.navigator.navigate(ScreenName.ActorProfile)
                    userId != null -> application.navigator.navigate(application.navigator.userProfile(userId, match.gameId))
                    event.player.type == PlayerType.Random -> {
                        val actingUser = application.actorManager.actorUser()
                        PlayerInfoView.show(actingUser, match) { playerInfoDismissed() }
                    }
                }
            }
            is GameCardEvent.ShareClicked -> {
                val state = getCurrentState() as? GameCardState.Invitation ?: return
                invitation.shareClicked(event.item, state)
            }

            is GameCardEvent.PlayerJoined -> {
                // A join only matters while the invitation is still shown; the game is then loaded
                // with the players already in the state.
                val state = getCurrentState() as? GameCardState.Invitation ?: return
                flow.loadGame(state.matchContext, players = state.players, isReloaded = false)
            }

            is GameCardEvent.ShowPlayerJoined -> {
                // The player-joined state is built only from Playing, reusing its files, group and
                // online status.
                val state = (getCurrentState() as? GameCardState.Playing) ?: return

                flow.emit(playerJoined.createState(
                    state.actorUser,
                    state.matchContext,
                    state.players,
                    state.onlineStatus,
                    state.files,
                    state.group
                ))
            }
        }
    }

    /**
     * Works on the state read at entry, so the emitted update is based on it even if the state
     * changed while the group was loading.
     */
    private suspend fun FlowCollector<GameCardState>.onMatchUpdated(event: GameCardEvent.MatchUpdated, actorUser: User) {
        val state = getCurrentState()
        val matchContext = state.matchContext as? AbstractMatchContext

        when  {
            (event.match as? Match) != null -> {

                // A finished match that the actor has not committed queues AcknowledgeResult; it
                // is handled as a separate event, not inline.
                if (event.match.finished && !event.match.isCommitted(actorUser.userId)) {
                    add(GameCardEvent.AcknowledgeResult(event.match))
                }

                (event.match as? Match)?.let { updated ->
                    updated.nextMatchId?.let { nextMatchId ->
                        gameContext.loadMatchContext(nextMatchId, 1) { matchContext?.gamePackage }
                    }

                    playerConnectionsManager.update(updated)
                }
            }
        }

        val players = players.updatePlayers(actorUser, event.match, matchContext?.gamePackage)
        // The group is null when the match has none. The group in the state is reused only if both
        // its id and its type match, with a null type on the match counting as Private. Otherwise
        // it is loaded again, and a failed load gives null.
        val group = event.match.groupId?.let {
            state.group
                ?.takeIf { grp -> grp.groupId == it && grp.type == (event.match.groupType ?: GroupType.Private) }
                ?: ignoreError { loadGroupForUpdate(it, event) }
        }

        val reward = matchReward(event.match, actorUser)

        emit(state.update(players = players, group = group, reward = reward))
    }

    /**
     * Asks for a reward only for a Match whose rewardMatch is exactly true and where no player
     * quit or timed out. For example, rewardMatch null, or one player who timed out, gives null
     * without calling the use case.
     */
    private suspend fun matchReward(match: MatchInput, actorUser: User) = (match as? Match)
        ?.takeIf { it.rewardMatch == true && it.players.none { p -> p.quit || p.timeout } }
        ?.let { poolMatchReward(actorUser) }




    /**
     * The currentState passed in supplies the online status carried over into every new state.
     */
    private suspend fun onMatchContextChanged(
        currentState: GameCardState,
        event: GameCardEvent.MatchContextChanged,
        flow: FlowCollector<GameCardState>
    ) {
        logger.debug(marker = marker) { matchContextChangedMessage() }

        val context = event.matchContext
        val match = context.currentMatch
        // A group that fails to load becomes null rather than failing the whole context change.
        val group = match.groupId?.let { ignoreError { loadGroupForMatch(it, match) } }
        val actorUser = application.actorManager.actorUser()
        val userId = actorUser.userId

        val players = players.updatePlayers(actorUser, match.players, match, context.gamePackage)
        // Clears the held loading job, so a load started for the previous context is not kept.
        loadingJob = null


        // The first branch that applies wins; an offer context is checked before the
        // AbstractMatchContext cases, and anything unmatched falls through to loading the game.
        when {
            context is MatchOfferContext -> flow.emit(offer.createInitialState(
                actorUser, context, players, currentState.onlineStatus, group
            ))
            context is AbstractMatchContext && invitation.applies(context.currentMatch) -> flow.emit(invitation.createState(
                actorUser, context, players, currentState.onlineStatus, group
            ))
            context is AbstractMatchContext && introduction.applies(userId, context.currentMatch) -> {
                flow.emit(introduction.createState(actorUser, context, players, currentState.onlineStatus, group))
            }
            context is AbstractMatchContext && playerJoined.applies(userId, context) -> {
                flow.emit(playerJoined.createState(actorUser, context, players, currentState.onlineStatus, null, group))
            }
            else -> flow.loadGame(context, players, event.isReloaded)
        }
    }
    



    /**
     * Keeps the online status, group and reward from the state that was current before the Loading
     * state is emitted.
     */
    internal suspend fun FlowCollector<GameCardState>.loadGame(matchContext: MatchContext, players : List<GameCardPlayer>, isReloaded: Boolean = false) {
        emit(GameCardState.Loading(players, matchContext, getCurrentState().onlineStatus, getCurrentState().group, getCurrentState().reward))
        // Read after the emit, so the task is given whatever state is current once Loading has
        // been sent.
        val currentState = getCurrentState()
        loadingJob = coroutineScope.launch { loadGameTask(currentState, isReloaded, matchContext, players) }
    }

    private suspend fun changeGame(result: GameStartResult, matchContext: MatchContext) {
        val gameId: String
        val challengeId: String?
        val players_: List<PlayerInput>?
        val contentLanguage: String?

        when (result) {
            is GameStartResult.Selected -> {
                gameId = result.gameId
                challengeId = result.challengeId
                players_ = result.players
                contentLanguage = result.contentLanguage
            }
            is GameStartResult.FavoriteGameSelected -> {
                gameId = result.gameId
                challengeId = result.challengeId
                players_ = null
                contentLanguage = result.contentLanguage
            }
            else -> return
        }

        val userId = application.actorManager.userId
        val oldPlayers = matchContext.currentMatch.players
        val players = players_ ?: oldPlayers
        val matchId = IdUtils.createMatchId()
        val tag = matchContext.currentMatch.groupKey
        val settings = matchSettings(contentLanguage)

        // The actor comes first, the other players keep their order
        val sortedPlayers = players.sortedBy { if (it.userId == userId) -1 else players.indexOf(it) }

        results.playRevengeInResults(gameId, matchId, 1, tag, challengeId, sortedPlayers, settings, matchContext.matchId, matchContext as? AbstractMatchContext)
    }

    private suspend fun observeMatch(matchContext: MatchContext, coroutineScope: CoroutineScope) {
        logger.debug(marker = marker) { observeMatchMessage() }

        if (matchContext is AbstractMatchContext) {
            coroutineScope.launch { observeMatchErrors(matchContext) }
            coroutineScope.launch { observePlayerConnection(matchContext) }
        }
        // A debounce of 125 ms collapses bursts of updates: three updates 50 ms apart reach
        // observeMatchUpdate only once, with the last match. Upstream errors end the collection
        // through observeMatchError.
        matchContext.match
            .debounce(125)
            .catch { observeMatchError(it) }
            .collect { observeMatchUpdate(it) }
    }

    /**
     * The Nothing return type means the error flow's collect never returns normally; the loop ends
     * only by cancellation or an exception.
     */
    private suspend fun observeMatchErrors(matchContext: MatchContext): Nothing {
        matchContext.error.collect {
            observeMatchErrorItem(matchContext, it)
        }
    }

    private suspend fun observePlayerConnection(matchContext: AbstractMatchContext) {
        // Without an actor user id there is nothing to follow, so connection tracking is skipped.
        val userId = application.actorManager.userId ?: return

        // Only a change in the actor's isConnected flag passes on. flatMapLatest then drops the
        // previous connection flow, so only the newest match's status is reported.
        matchContext.match
            .distinctUntilChanged { old, new ->
                old.players.find { it.userId == userId }?.isConnected == new.players.find { it.userId == userId }?.isConnected
            }
            .flatMapLatest { match -> playerConnectionsManager.isConnected(match, userId) }
            .collect { onConnectedChanged(it) }
    }

    /**
     * Cancellation is only logged. Every other error is turned into an error state.
     */
    override fun onError(error: Throwable) {
        logger.debug(error, marker) { onErrorMessage() }

        when (error) {
            is CancellationException -> return
            else -> {
                // Count-down means the current round has reached the last one; a null maxRounds
                // counts as Int.MAX_VALUE, so round 3 of 3 gives true and round 3 with no limit
                // gives false.
                val isCountDown = gameContext.currentMatchContext.currentMatch.let { (it.round >= (it.maxRounds ?: Int.MAX_VALUE)) }
                updateState { onErrorState(error, isCountDown) }
            }
        }
    }

    override fun dispose() {
        logger.debug(marker = marker) { disposeMessage() }
        super.dispose()
    }
}

/**
 * Returns null for any Throwable the action throws, cancellation exceptions included.
 */
private suspend fun <T> ignoreError(action: suspend () -> T): T? = try {
    action()
} catch (e: Throwable) {
    null
}
