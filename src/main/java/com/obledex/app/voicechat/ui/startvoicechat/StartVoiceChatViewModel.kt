/*
 * Backs the screen where the actor joins or rejects a voice chat tied to an active match or match
 * offer. Construction checks the navigation args, builds two use cases over the shared repository
 * and calls start(). onStart loads the actor, the match input and the voice chat, then publishes
 * either ActorNotEloPlus or JoinChannel through updateState. Each UI event is mapped to a flow
 * that can emit new states and navigate back. The repository's active voice chat is compared with
 * the target chat to flag a channel switch.
 */
package com.obledex.app.voicechat.ui.startvoicechat

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.StartVoiceChatArgs
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository
import com.obledex.app.voicechat.domain.usecase.GetVoiceChat
import com.obledex.app.voicechat.domain.usecase.StartVoiceChat
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class StartVoiceChatViewModel(
    private val destination: NavigationDestination,
    private val navigator: EloNavigation,
    private val userManager: UserManager,
    private val actorManager: ActorManager,
    private val matchManager: MatchManager,
    private val matchOfferManager: MatchOfferManager,
    private val dialogManager: DialogManager,
    private val repository: VoiceChatRepository,
    private val eloActivity: EloActivity,
) : Bloc<StartVoiceChatViewModel.State, StartVoiceChatViewModel.Event>(State.Loading),
    ScreenViewModel {
    /**
     * Construction throws IllegalArgumentException when args are null or are not
     * StartVoiceChatArgs, so every instance has a voice chat id to work with.
     */
    private val args = destination.args.let { args ->
        requireNotNull(args) { "no args provided" }
        args as? StartVoiceChatArgs
            ?: throw IllegalArgumentException("unable to cast args to ${StartVoiceChatArgs::class.java.simpleName}")
    }

    /**
     * Both use cases are built here, not injected, and share the repository passed in, so they see
     * the same voice chat data as the Reject handler.
     */
    private val startVoiceChat = StartVoiceChat(repository, eloActivity)
    private val getVoiceChat = GetVoiceChat(repository)

    init {
        start()
    }

    /**
     * The screen begins in Loading. JoinChannel.busy is set while a join or reject is running.
     * switchChannel is true when a different voice chat is already active.
     */
    sealed class State {
        object Loading : State()
        object ActorNotEloPlus : State()

        data class JoinChannel(
            val actorUser: User,
            val users: List<User>,
            val voiceChat: VoiceChat? = null,
            val busy: Boolean = false,
            val switchChannel: Boolean = false,
            val matchInput: MatchInput? = null
        ) : State()
        data class Error(
            val missingPermission: Boolean
        ) : State()
    }

    sealed class Event {
        /**
         * Carries a callback that maps the current state to a new state; mapUpdateStateEvent
         * builds this event for the Bloc.
         */
        data class UpdateState(override val callback: suspend (State) -> State?) : Event(), UpdateStateEvent<State>
        object GotoSubscription : Event()
        object StartVoiceChat : Event()
        object Reject : Event()
        object Close : Event()
        object GotoAppSettings : Event()
    }

    override fun onStart() {
        coroutineScope.launch {
            val user = actorManager.actorUser()
            val activeVoiceChat = repository.activeVoiceChat.value
            val matchInput = getMatchInput(args.voiceChatId)
            val voiceChat = getVoiceChat(args.voiceChatId, matchInput)
            // Non-premium actors are stopped only when no voice chat exists yet. If someone has
            // already opened the chat, any actor may join it.
            val newState = if (voiceChat == null && !user.premium) {
                State.ActorNotEloPlus
            } else {
                State.JoinChannel(
                    actorUser = user,
                    voiceChat = voiceChat,
                    users = getUsers(voiceChat, matchInput),
                    switchChannel = (activeVoiceChat != null && activeVoiceChat.voiceChatId != (voiceChat?.voiceChatId ?: args.voiceChatId)),
                    matchInput = matchInput
                )
            }
            updateState { newState }
        }
    }

    private suspend fun getMatchInput(voiceChatId: String): MatchInput? {
        // Active matches are checked first. Only when none has this id is the first emission of
        // match offers looked up by the same id, and that lookup may yield null.
        return matchManager.activeMatches.value.firstOrNull {
            it.matchId == voiceChatId
        } ?: matchOfferManager.matchOffers().first().get(voiceChatId)
    }

    private suspend fun getUsers(voiceChat: VoiceChat?, matchInput: MatchInput?): List<User> {
        // A set removes duplicates when a user is both in the chat and in the match. Players
        // without a userId are dropped.
        val userIds = hashSetOf<String>().apply {
            voiceChat?.userIds?.let { addAll(it) }
            matchInput?.let {
                addAll(it.players.mapNotNull { p -> p.userId })
            }
        }
        return userManager.usersByUserId(userIds)
    }

    override fun mapEventToState(event: Event): Flow<State> {
        return when (event) {
            is Event.GotoSubscription -> flow {
                navigator.navigate(ScreenName.Subscription, SubscriptionOrigin.StartVoiceChat)
            }

            is Event.StartVoiceChat -> flow {
                // Ignored unless the state is JoinChannel, so a tap during Loading or on the
                // premium gate does nothing.
                val currentState = currentState as? State.JoinChannel ?: return@flow
                emit(currentState.copy(busy = true))

                val userId = currentState.actorUser.userId
                val voiceChatId = currentState.voiceChat?.voiceChatId ?: args.voiceChatId
                // The context is MatchOffer only for an offer. A regular match, or a null
                // matchInput, falls back to Match.
                val context = if (currentState.matchInput is MatchOffer) {
                    VoiceChat.Context.MatchOffer
                } else {
                    VoiceChat.Context.Match
                }
                val result = startVoiceChat(userId, voiceChatId, context)

                // Joined closes the screen. A permission failure is kept apart from other errors
                // through the missingPermission flag.
                when (result) {
                    is StartVoiceChat.Result.Joined -> navigator.goBack(destination)
                    is StartVoiceChat.Result.MissingPermission -> emit(State.Error(missingPermission = true))
                    is StartVoiceChat.Result.Error -> emit(State.Error(missingPermission = false))
                }
            }

            is Event.Close -> flow {
                navigator.goBack(destination)
            }

            is Event.Reject -> flow {
                val currentState = currentState as? State.JoinChannel ?: return@flow
                // Rejecting needs an existing voice chat. Without one, nothing is emitted and busy
                // stays false.
                val voiceChat = currentState.voiceChat ?: return@flow
                emit(currentState.copy(busy = true))
                try {
                    repository.leaveVoiceChat(currentState.actorUser.userId, voiceChat.voiceChatId, VoiceChat.UserState.Rejected)
                    navigator.goBack(destination)
                } catch (e: Throwable) {
                    // Cancellation ends the flow quietly, with no error dialog and no reset of
                    // busy.
                    if (e is CancellationException) return@flow
                    dialogManager.showError(e)
                    // Any other failure shows the error and clears busy so the actor can try
                    // again.
                    emit(currentState.copy(busy = false))
                }
            }

            is Event.GotoAppSettings -> flow {
                // With no current activity there is no context to start settings from, so the
                // event is dropped.
                val activity = eloActivity.activity ?: return@flow

                // open this app's details page in the system settings
                val uri = Uri.fromParts("package", activity.packageName, null)
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    uri
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                // The screen is popped after settings open, so coming back from settings does not
                // return to it.
                navigator.goBack(destination)
            }

            else -> emptyFlow()
        }
    }

    /**
     * Gives the Bloc the event type that wraps updateState callbacks, such as the one onStart
     * uses.
     */
    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event {
        return Event.UpdateState(callback)
    }
}
