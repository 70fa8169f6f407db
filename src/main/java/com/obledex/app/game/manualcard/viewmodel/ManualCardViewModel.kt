/*
 * Drives the manual card for a running match. Each match context emitted by the game context
 * triggers loading of the user, the package files and a bookmark, and starts observers for the
 * current match, the next match and the mute setting. Every change is queued with add as a
 * ManualCardAction, and mapEventToState turns it into a copied ManualCardViewState or a side
 * effect such as navigation, a quit or a value on the action flow. Quits go through quitMatch,
 * which marks the state as quitting and then either finishes in onMatchQuit or hands broken
 * matches to brokenMatch, which can start the next round.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.domain.usecases.StartMatchUseCase
import com.obledex.app.core.business.game.model.isCommitted
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.game.domain.usecases.DownloadGamePackageUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/**
 * The initial state only carries the match context current at construction; user, files and
 * background arrive later through ContextChanged.
 */
class ManualCardViewModel(
    val gameContext: GameContext,
    private val startMatch: StartMatchUseCase,
    private val sessionManager: SessionManager,
    private val applicationScope: ApplicationScope,
    private val navigation: EloNavigation,
    private val eloConfig: EloBuildConfig,
    private val settings: Settings,
    private val actorManager: ActorManager,
    private val downloadGamePackage: DownloadGamePackageUseCase,
) : AnyBloc<ManualCardViewState>(
    initialState = ManualCardViewState(
        matchContext = gameContext.currentMatchContext,
    )
) {
    /**
     * Two separate delegates, so the loading work and the observers for a context are replaced
     * independently of each other.
     */
    private var loadingJob by AutoCancelJobDelegate()
    private var matchJob by AutoCancelJobDelegate()
    private val logger: Logger = EloLogger()

    /**
     * Carries one-off UI commands (Dismiss, ScrollToDefault) apart from the view state; as a
     * StateFlow it only notifies collectors when the new value differs from the current one.
     */
    val action = MutableStateFlow<CardAction?>(null)

    init {
        // Called from init, so the bloc begins work as soon as it is constructed.
        start()
    }

    /**
     * Wraps a state-update callback as an UpdateState event, so the update runs in order with
     * every other event in mapEventToState.
     */
    override fun mapUpdateStateEvent(callback: suspend (ManualCardViewState) -> ManualCardViewState?): Any =
        ManualCardAction.UpdateState(callback)

    private fun onDismiss() {
        action.value = CardAction.Dismiss
    }

    override fun onStart() {
        // Collection runs on Dispatchers.Default; each emitted match context replaces both the
        // loading job and the observer job.
        coroutineScope.launch(Dispatchers.Default) {
            gameContext.matchContext.collect { matchContext ->
                // Loads the user and the game package's files, for the manual and the quit button
                loadingJob = launch {
                    // Suspends until an actor user is available, then takes only the first
                    // non-null value.
                    val user = actorManager.actorUser.filterNotNull().first()
                    val files = downloadGamePackage(matchContext)
                    // A how-to URL is requested only when the downloaded howto file exists;
                    // otherwise howtoUrl stays null.
                    val howtoUrl = files.howto.takeIf { it.exists() }?.let { matchContext.gamePackage.howToUrl(1080) }
                    // Null when the user has no bookmarks or none has a packageId equal to this
                    // context's gameId.
                    val bookmark = user.gameBookmarks?.find { it.packageId == matchContext.gameId }
                    add(ManualCardAction.ContextChanged(user, matchContext, files.manualUrl, howtoUrl, bookmark))
                }
                // Restart observation for every new match context; the delegate cancels the previous job
                matchJob = launch {
                    // Each observer launches its own child coroutine, so all three run at the same
                    // time and end together when matchJob is cancelled.
                    observeGame(matchContext)
                    observeNextGame(matchContext)
                    observeMuted()
                }
            }
        }
    }

    private fun CoroutineScope.observeGame(matchContext: MatchContext): Job = launch {
        matchContext.match.collect { match ->
            add(ManualCardAction.MatchChanged(match))
        }
    }

    private fun CoroutineScope.observeNextGame(matchContext: MatchContext): Job = launch {
        matchContext.nextMatch.collect { match ->
            add(ManualCardAction.NextMatchChanged(match))
        }
    }

    private fun CoroutineScope.observeMuted(): Job = launch {
        // Muted means exactly zero audio streams; the flag changes only when such an event arrives
        // or on ToggleMuted.
        settings.events
            .filterIsInstance<Settings.Event.MaxAudioStreamsChanged>()
            .collect { event ->
                add(ManualCardAction.UpdateMuted(event.maxAudioStreams == 0))
            }
    }

    @Suppress("RemoveRedundantQualifierName")
    override fun mapEventToState(event: Any): Flow<ManualCardViewState> {
        return when (event) {
            is ManualCardAction.UpdateState -> flow {
                // The callback receives the state at the time the event is processed, not when
                // updateState was called; a null result leaves the state as it is.
                event.callback(currentState)?.let { emit(it) }
            }

            is ManualCardAction.ContextChanged -> flow {
                // Besides the user data, a context change resets the background from the new game
                // package.
                emit(
                    currentState.copy(
                        actorUser = event.actorUser,
                        gameBookmark = event.gameBookmark,
                        background = ManualCardViewState.Background(
                            url = event.context.gamePackage.backgroundUrl,
                            color = event.context.gamePackage.backgroundColor,
                        ),
                        matchContext = event.context,
                        manualUrl = event.manualUrl,
                        howtoUrl = event.howToUrl,
                    )
                )
            }

            is ManualCardAction.MatchChanged -> flow {
                emit(
                    currentState.copy(
                        match = event.match,
                    )
                )
            }

            is ManualCardAction.NextMatchChanged -> flow {
                emit(
                    currentState.copy(
                        nextMatch = event.match,
                    )
                )
            }

            is ManualCardAction.Error -> flow {
                emit(
                    currentState.copy(
                        error = event.error,
                    )
                )
            }

            is ManualCardAction.UpdateMuted -> flow {
                emit(
                    currentState.copy(
                        muted = event.muted,
                    )
                )
            }

            is ManualCardAction.BackClicked -> flow {
                // Back only scrolls the card; the view state is left unchanged.
                action.value = CardAction.ScrollToDefault
            }

            is ManualCardAction.ToggleMuted -> flow {
                // Example: muted is false, so muted becomes true, the setting is written as 0 and
                // UpdateMuted(true) is queued; toggling again writes 4.
                val muted = !currentState.muted
                settings.maxAudioStreams = if (muted) 0 else 4
                add(
                    ManualCardAction.UpdateMuted(
                        muted = muted,
                    )
                )
            }

            is ManualCardAction.SurrenderClicked -> flow {
                // The quit runs in its own coroutine so this flow completes at once; it works on
                // the state as it was when the event was handled.
                coroutineScope.launch {
                    quitMatch(currentState, RemoteMatchApi.QuitReason.Surrender)
                }
            }

            is ManualCardAction.QuitMatch -> flow {
                coroutineScope.launch {
                    quitMatch(currentState, event.reason, event.description, event.restartMatch)
                }
            }

            is ManualCardAction.ReportGameError -> flow {
                // A reported game error is always treated as a broken match that should be
                // restarted.
                coroutineScope.launch {
                    quitMatch(
                        currentState,
                        RemoteMatchApi.QuitReason.BrokenMatch,
                        event.description,
                        restartMatch = true,
                    )
                }
            }

            is ManualCardAction.HighscoreClicked -> flow {
                // Without a match context nothing is navigated.
                val matchContext = currentState.matchContext ?: return@flow
                navigation.navigate(
                    ScreenName.Rankings,
                    RankingsArgs(
                        gamePackage = matchContext.gamePackage,
                        challengeId = matchContext.currentMatch.challengeId,
                    )
                )
            }

            is ManualCardAction.ShowResults -> flow {
                action.value = CardAction.ScrollToDefault
            }

            is ManualCardAction.Reload -> flow {
                // Re-downloads the package files for the current context; the result is not used
                // here.
                val matchContext = currentState.matchContext
                coroutineScope.launch {
                    downloadGamePackage(matchContext)
                }
            }

            is ManualCardAction.DismissCard -> flow {
                action.value = CardAction.Dismiss
            }

            else -> emptyFlow()
        }
    }

    /**
     * Does nothing when there is no match; otherwise it flags the quit and runs the remote work in
     * child coroutines of the given scope.
     */
    private fun CoroutineScope.quitMatch(
        state: ManualCardViewState,
        reason: RemoteMatchApi.QuitReason,
        description: String? = null,
        restartMatch: Boolean = false,
    ) {
        val matchContext = state.matchContext
        if (state.match == null) return
        updateState {
            it.copy(
                isQuittingMatch = true,
            )
        }
        // Broken matches take their own path, which may restart the match instead of closing the
        // card.
        if (reason == RemoteMatchApi.QuitReason.BrokenMatch) {
            launch {
                brokenMatch(restartMatch, state, reason, description)
            }
            return
        }
        launch {
            // A failed remote quit is swallowed, so the card still proceeds to onMatchQuit.
            runCatching {
                matchContext?.quitMatch(reason, description = description)
            }
            onMatchQuit(matchContext!!, state)
        }
    }

    /**
     * Clears the quitting flag, then either keeps the card open or acknowledges the result and
     * dismisses it.
     */
    private fun onMatchQuit(
        matchContext: MatchContext,
        state: ManualCardViewState,
    ) {
        updateState {
            it.copy(
                isQuittingMatch = false,
            )
        }
        val currentMatch = matchContext.currentMatch
        // A committed match for a user above Newbie keeps the card open and only scrolls it; a
        // missing user counts as Default for this comparison.
        if (currentMatch.isCommitted(state.actorUserId ?: "") &&
            (state.actorUser?.experienceLevel ?: UserExperienceLevel.Default) > UserExperienceLevel.Newbie
        ) {
            action.value = CardAction.ScrollToDefault
            return
        }
        // Acknowledging runs in the application scope, so it can complete after this view model is
        // gone.
        applicationScope.launch {
            matchContext.acknowledgeResult(
                force = false,
            )
        }
        onDismiss()
    }

    /**
     * Returns silently when the state has no context or no match.
     */
    private suspend fun brokenMatch(
        restartMatch: Boolean,
        state: ManualCardViewState,
        reason: RemoteMatchApi.QuitReason,
        description: String?,
    ) {
        val context = state.matchContext ?: return
        val input = state.match ?: return
        // Without a restart it behaves like a normal quit, but still passes the description along.
        if (!restartMatch) {
            runCatching {
                context.quitMatch(
                    reason = reason,
                    description = description,
                )
            }
            onMatchQuit(context, state)
            return
        }
        // Quit, forced acknowledge, start and emit run in order inside one runCatching, so the
        // first failure skips the rest without any error being reported.
        runCatching {
            context.quitMatch(
                reason = reason,
            )
            context.acknowledgeResult(
                force = true,
            )
            // The new match reuses players, game, group, match id and settings, with the round
            // increased by one, for example round 2 becomes round 3.
            val nextContext = startMatch(
                actorUser = state.actorUser!!,
                players = input.players,
                gameId = input.gameId,
                groupKey = input.groupKey,
                matchId = input.matchId,
                round = input.round + 1,
                matchSettings = input.settings,
            )
            gameContext.emitNextMatchContext(requireNotNull(nextContext))
        }
        // Scrolling and clearing the quitting flag happen whether or not the restart succeeded.
        action.value = CardAction.ScrollToDefault
        updateState {
            it.copy(
                isQuittingMatch = false,
            )
        }
    }

    override fun dispose() {
        // The base dispose runs first and the log entry comes after it.
        super.dispose()
        logger.debug { "dispose" }
    }

    /**
     * Public entry point; the click is queued as an event rather than handled directly.
     */
    fun onSurrenderClicked() {
        add(ManualCardAction.SurrenderClicked)
    }

    fun onHighscoreClicked() {
        add(ManualCardAction.HighscoreClicked)
    }
}
