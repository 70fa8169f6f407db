/*
 * Drives the voice chat settings screen. Once started, it combines the voice chat, the user's
 * active voice chat and the actor's active match in this chat into one State. mapEventToState
 * turns user events into flows of State: leaving, muting, unmuting and opening the active match.
 * Every state change from the observers goes through UpdateState events built by
 * mapUpdateStateEvent. Leaving sets busy while the use case runs, and navigation back happens when
 * the chat disappears or the leave succeeds.
 */
package com.obledex.app.voicechat.ui.voicechatsettings

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.VoiceChatSettingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.voicechat.domain.model.ActiveVoiceChat
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository
import com.obledex.app.voicechat.domain.usecase.VoiceChatUseCases

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class VoiceChatSettingsViewModel(
    private val destination: NavigationDestination,
    private val repository: VoiceChatRepository,
    private val useCases: VoiceChatUseCases,
    private val actorManager: ActorManager,
    private val userManager: UserManager,
    private val dialogManager: DialogManager,
    private val matchManager: MatchManager,
    private val gamePackageManager: GamePackageRepository,
    private val gameCardManager: GameCardManager,
    private val navigator: EloNavigation
) : Bloc<VoiceChatSettingsViewModel.State, VoiceChatSettingsViewModel.Event>(
    initialState = VoiceChatSettingsViewModel.State.Loading
),
    ScreenViewModel {

    /**
     * UpdateState lets updateState calls from the observers in onStart run through the same event
     * pipeline as user actions.
     */
    sealed class Event {
        object LeaveVoiceChat : Event()

        object Mute : Event()
        object Unmute : Event()
        object ShowActiveMatch : Event()

        data class UpdateState(
            override val callback: suspend State.() -> State?
        ) : Event(),
            UpdateStateEvent<State>
    }

    sealed class State {
        object Loading : State()

        /**
         * activeVoiceChat is set only when the user's active voice chat is this one. busy is true
         * while a leave request is in flight.
         */
        data class Loaded(
            val actorUser: User,
            val voiceChat: VoiceChat,
            val activeVoiceChat: ActiveVoiceChat?,
            val activeMatch: GamePackage? = null,
            val users: List<User>,
            val busy: Boolean = false
        ) : State()
    }

    /**
     * Throws IllegalArgumentException right away if the destination has no args or they are
     * another type, so every later use of args.voiceChatId can rely on it.
     */
    private val args: VoiceChatSettingsArgs = run {
        val args = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(args as? VoiceChatSettingsArgs) {
            "unable to cast args to ${VoiceChatSettingsArgs::class.java.simpleName}"
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so args is already resolved
     * when start() triggers onStart.
     */
    init {
        start()
    }

    override fun mapUpdateStateEvent(
        callback: suspend State.() -> State?
    ): Event = Event.UpdateState(callback)

    override fun onStart() {
        coroutineScope.launch {
            val actorUser = actorManager.actorUser()
            // game id of the actor's active match that belongs to this voice chat
            val activeMatchIdFlow = matchManager
                .activeMatches
                .map { matches ->
                    matches
                        .firstOrNull { match ->
                            match.matchId == args.voiceChatId && match.isActive(actorUser.userId)
                        }
                        ?.gameId
                }
                .distinctUntilChanged()
            // combine emits only after all three flows have emitted once, and then on each later
            // change. collectLatest cancels a block still suspended in usersByUserId or
            // gamePackage when a newer combination arrives, so an older snapshot cannot overwrite
            // a newer one.
            combine(
                useCases.observeVoiceChat(args.voiceChatId),
                useCases.observeActiveVoiceChat(),
                activeMatchIdFlow
            ) { voiceChat, activeVoiceChat, activeMatchId ->
                Triple(voiceChat, activeVoiceChat, activeMatchId)
            }.collectLatest { (voiceChat, activeVoiceChat, activeMatchId) ->
                if (voiceChat == null) {
                    // A null chat means it no longer exists for this id, so the screen closes and
                    // no state is built.
                    navigator.goBack(destination = destination)
                    return@collectLatest
                }
                // For example, if this screen shows chat "a" while the user is connected to chat
                // "b", activeVoiceChatRelevant is null.
                val activeVoiceChatRelevant = activeVoiceChat?.takeIf { active ->
                    active.voiceChatId == args.voiceChatId
                }
                val users = userManager.usersByUserId(voiceChat.userIds.toMutableSet())
                // With no active match in this chat, no package is loaded and activeMatch stays
                // null.
                val activeMatch = activeMatchId?.let { id -> gamePackageManager.gamePackage(id) }
                // The first emission builds Loaded; later emissions copy the existing state, so
                // busy keeps its current value.
                updateState { state ->
                    when (state) {
                        State.Loading -> State.Loaded(
                            actorUser = actorUser,
                            voiceChat = voiceChat,
                            activeVoiceChat = activeVoiceChatRelevant,
                            activeMatch = activeMatch,
                            users = users,
                            busy = false
                        )

                        is State.Loaded -> state.copy(
                            voiceChat = voiceChat,
                            activeVoiceChat = activeVoiceChatRelevant,
                            activeMatch = activeMatch,
                            users = users
                        )
                    }
                }
            }
        }
    }

    /**
     * Calls ScreenViewModel's implementation explicitly, since it names that supertype.
     */
    override fun handleBack(): Boolean {
        return super<ScreenViewModel>.handleBack()
    }

    override fun saveState() = super<ScreenViewModel>.saveState()

    override fun mapEventToState(event: Event): Flow<State> =
        when (event) {
            is Event.LeaveVoiceChat -> flow {
                // Leave is ignored while still Loading, and the flow then emits nothing.
                val currentState = currentState as? State.Loaded ?: return@flow
                val voiceChat = currentState.voiceChat ?: return@flow
                emit(
                    currentState.copy(busy = true)
                )
                // On success busy is never reset, because the screen is leaving.
                try {
                    useCases.leaveVoiceChat(
                        currentState.actorUser.userId,
                        voiceChat.voiceChatId
                    )
                    navigator.goBack(destination = destination)
                } catch (e: Throwable) {
                    // A cancellation ends the flow silently, with no dialog and busy left
                    // unchanged.
                    if (e !is CancellationException) {
                        // Re-reads the live state instead of the snapshot, so updates made by the
                        // observers during the call are kept when busy is cleared.
                        dialogManager.showError(error = e)
                        (this@VoiceChatSettingsViewModel.currentState as? State.Loaded)?.let { latest ->
                            emit(latest.copy(busy = false))
                        }
                    }
                }
            }

            is Event.Mute -> flow {
                // Emits no state. Mute status is not part of State, so the UI does not change from
                // this flow.
                repository.mute(muted = true)
            }

            is Event.Unmute -> flow {
                repository.mute(muted = false)
            }

            is Event.ShowActiveMatch -> flow {
                // Order matters: this screen is popped first, then the game for this chat id is
                // selected, and the card stack screen opens on top. The chat id is passed because
                // onStart matches a match by matchId equal to voiceChatId.
                navigator.goBack(
                    destination = destination
                )
                gameCardManager.showGame(
                    args.voiceChatId,
                    true
                )
                navigator.navigate(
                    screenName = ScreenName.CardStack
                )
            }

            else -> emptyFlow()
        }
}
