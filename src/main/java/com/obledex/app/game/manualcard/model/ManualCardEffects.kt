/*
 * Carries out the side effects of a manual game card screen: muting audio, sending match reports,
 * opening rankings, acknowledging results, reloading, dismissing the card and quitting matches.
 * onAction takes each action together with the old and new view state and routes it to one branch.
 * The quit path sets quitting to true through updateState, runs the remote work in a coroutine or
 * a use case, then clears quitting and either scrolls the card container or calls onDismiss. The
 * container field is set from outside, and the actions that need it do nothing while it is null.
 */
package com.obledex.app.game.manualcard.model

import com.obledex.app.core.Settings
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.createMatchContext
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.isCommitted
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.mvi.AbstractSideEffect
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.viewmodel.GameCardViewModel
import com.obledex.app.game.usecase.GameCardChangeGame
import com.obledex.app.game.usecase.GameCardChangePlayer
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.SendChannel
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class ManualCardEffects(
    private val actorUserId: String,
    val gameContext: GameContext,
    private val onDismiss: () -> Unit,
) : AbstractSideEffect<ManualCardViewState, Any>(), KoinComponent {

    /**
     * Assigned by the owner after construction; while null, BackClicked, ShowResults, Reload and
     * DismissCard have no effect.
     */
    var container: CardContainerViewModel? = null

    override val name: String = "ManualCardEffects{$gameContext}"

    /**
     * Koin's get() resolves these two dependencies at construction, while the `by inject()` fields
     * below resolve on first access.
     */
    private val navigation: EloNavigation = get()
    private val userManager: UserManager = get()
    private val sessionManager: SessionManager by inject()
    private val applicationScope: ApplicationScope by inject()
    private val settings: Settings by inject()

    override fun CoroutineScope.onAction(
        oldState: ManualCardViewState,
        newState: ManualCardViewState,
        action: Any,
        output: SendChannel<Any>
    ) {
        when (action) {
            is ManualCardAction.BackClicked -> container?.scrollTo()
            is ManualCardAction.ToggleMuted -> {
                // The new value comes from newState: muting sets the maximum audio streams to 0
                // and unmuting sets it to 4, and UpdateMuted sends the value back to be stored in
                // the state.
                val new = !newState.muted
                settings.setMaxAudioStreams(if (new) 0 else 4)
                output.trySend(ManualCardAction.UpdateMuted(new))
            }
            is ManualCardAction.SurrenderClicked -> quitMatch(output, newState, RemoteMatchApi.QuitReason.Surrender)
            is ManualCardAction.QuitMatch -> quitMatch(output, newState, action.reason, action.description, action.restartMatch)
            is ManualCardAction.ReportGameError -> {
                // Without a description or a match context, no report is sent.
                val description = action.description ?: return
                val matchContext = newState.matchContext ?: return
                // Launched in the injected application scope rather than the receiver scope of
                // onAction.
                applicationScope.launch {
                    val buildConfig = get<EloBuildConfig>()
                    // Uses the actor user's default language from oldState, or the device locale's
                    // language when there is none.
                    val language = oldState.actorUser?.defaultLanguage ?: Locale.getDefault().language
                    // This bracketed header goes before the user's text, separated by a newline,
                    // so the report carries build, language, game and package version details.
                    val version = "[Android ${buildConfig.versionName} ($language) | ${matchContext.gameId} ${matchContext.gamePackage.version}]"
                    val command = Command(
                        name = RemoteMatchApi.CommandName.ReportMatch.name,
                        data = RemoteMatchApi.ReportMatchData(
                            matchId = matchContext.matchId,
                            round = matchContext.currentMatch.round,
                            description = "$version\n$description"
                        )
                    )
                    sessionManager(command)
                }
            }
            is ManualCardAction.HighscoreClicked -> {
                val matchContext = newState.matchContext ?: return
                val data = RankingsArgs(matchContext.gamePackage, challengeId = matchContext.currentMatch.challengeId)
                navigation.navigate(ScreenName.Rankings, data)
            }
            is ManualCardAction.ShowResults -> {
                val container = container ?: return
                val card = container.defaultCardModel as? GameCardViewModel ?: return
                val matchContext = newState.matchContext ?: return
                // The result is acknowledged on the default card's bloc before the container
                // scrolls back.
                card.bloc.add(GameCardEvent.AcknowledgeResult(matchContext.currentMatch))
                container.scrollTo()
            }
            is ManualCardAction.Reload -> {
                val container = container ?: return
                // May be null; it is passed to reload unchanged.
                val matchContext = newState.matchContext
                launch {
                    gameContext.reload(matchContext)
                    container.scrollTo()
                }
            }
            is ManualCardAction.DismissCard -> {
                val container = container ?: return
                val card = container.defaultCardModel as? GameCardViewModel ?: return
                card.bloc.onDismiss.invoke()
            }
        }
    }

    private fun CoroutineScope.quitMatch(
        output: SendChannel<Any>,
        state: ManualCardViewState,
        reason: RemoteMatchApi.QuitReason,
        description: String? = null,
        restartMatch: Boolean = false
    ) {
        // Both the match context and the match must be present; otherwise nothing happens and
        // quitting stays unchanged.
        val matchContext = state.matchContext ?: return
        if (state.match == null) {
            return
        }
        // Quitting is set before any remote work starts, and each branch clears it again when its
        // work completes.
        updateState(output) { copy(quitting = true) }
        when (reason) {
            RemoteMatchApi.QuitReason.ChangeGame -> {
                launch {
                    // Passes the outer receiver scope, not the newly launched coroutine, on to the
                    // change-game use case.
                    changeGame(output, this@quitMatch, matchContext)
                }
            }
            // Not launched, because changePlayer is not suspending and starts its own work in the
            // scope it is given.
            RemoteMatchApi.QuitReason.ChangePlayer -> changePlayer(matchContext, output, this)
            RemoteMatchApi.QuitReason.BrokenMatch -> {
                launch {
                    brokenMatch(restartMatch, state, reason, description, output)
                }
            }
            else -> {
                launch {
                    // A failed quit call is ignored, so onMatchQuit still runs and clears
                    // quitting.
                    swallowExceptions {
                        matchContext.quitMatch(reason, description = description)
                    }
                    onMatchQuit(matchContext, state, output)
                }
            }
        }
    }

    private fun onMatchQuit(matchContext: MatchContext, state: ManualCardViewState, output: SendChannel<Any>) {
        updateState(output) { copy(quitting = false) }
        // The card stays open only if the current match is committed for the actor, with an empty
        // id when there is none, and has no Wildcard player; every other case dismisses the card.
        if (matchContext.currentMatch.isCommitted(state.actorUserId ?: "") && matchContext.currentMatch.players.none { it.type == PlayerType.Wildcard }) {
            // continue with normal operation
            container?.scrollTo()
        } else {
            onDismiss()
        }
    }

    private suspend fun brokenMatch(
        restartMatch: Boolean,
        state: ManualCardViewState,
        reason: RemoteMatchApi.QuitReason,
        description: String?,
        output: SendChannel<Any>
    ) {
        val matchContext = state.matchContext ?: return
        val match = state.match ?: return
        // Without a restart, this works like an ordinary quit that passes the given reason and
        // description.
        if (!restartMatch) {
            swallowExceptions {
                matchContext.quitMatch(reason, description = description)
            }
            onMatchQuit(matchContext, state, output)
            return
        }
        // restart the match
        swallowExceptions {
            // All three steps share one swallowExceptions block, so a failure skips the steps
            // after it, yet the scroll and the quitting reset below still run. A match on round 3
            // gets a new context for round 4.
            matchContext.quitMatch(RemoteMatchApi.QuitReason.ChangePlayer)
            matchContext.acknowledgeResult(true)
            gameContext.createMatchContext(match, match.round + 1)
        }
        container?.scrollTo()
        updateState(output) { copy(quitting = false) }
    }

    private fun changePlayer(
        matchContext: MatchContext,
        output: SendChannel<Any>,
        coroutineScope: CoroutineScope
    ) {
        // The callback clears quitting whether or not the change succeeded, and scrolls back only
        // on success.
        GameCardChangePlayer(gameContext, navigation, coroutineScope).invoke(matchContext) { success ->
            updateState(output) { copy(quitting = false) }
            if (success) {
                container?.scrollTo()
            }
        }
    }

    private suspend fun changeGame(
        output: SendChannel<Any>,
        coroutineScope: CoroutineScope,
        matchContext: MatchContext
    ) {
        // Uses the actor id given to the constructor, not the one held in the view state.
        GameCardChangeGame(gameContext, navigation, userManager, coroutineScope).invoke(matchContext, actorUserId) { success ->
            updateState(output) { copy(quitting = false) }
            if (success) {
                container?.scrollTo()
            }
        }
    }

    /**
     * Any Throwable from the block is discarded, so the caller goes on to its next step.
     */
    private suspend fun swallowExceptions(block: suspend () -> Unit) {
        try {
            block.invoke()
        }catch (e: Throwable){
            // ignore
        }
    }
}
