/*
 * Runs a one-to-one chat screen for the user whose id arrives as the navigation argument, wrapping
 * a ChatBloc that does the chat work. On start it resolves the other user, the actor and their
 * relationship, then either shows a disabled state or loads the chat and moves from a loading
 * state to a loaded one. Once the loaded state has been emitted, it keeps that state current from
 * active matches, online status and later chat states. Screen events become navigation calls or
 * forwarded chat events, and the flows for the shown events emit no states themselves.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatBloc
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.model.ChatConfig
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.chat.directChatId
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.OpenGamesArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.user.domain.usecases.ObserveActiveUserMatchesUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class UserChatBloc(
    private val destination: NavigationDestination,
    private val observeActiveUserMatches: ObserveActiveUserMatchesUseCase,
    internal val application: EloApplication,
    private val chat: ChatBloc
) : Bloc<UserChatState, UserChatEvent>(
    initialState = UserChatState.Loading(
        requireNotNull(
            requireNotNull(destination.args) { "no args provided" } as? String
        ) { "unable to cast args to String" }
    )
), ScreenViewModel {

    internal val logger: Logger = EloLogger()
    // Parsed the same way as the initial state, so construction fails with
    // IllegalArgumentException when the args are null or not a String.
    private val userId: String = requireNotNull(
        requireNotNull(destination.args) { "no args provided" } as? String
    ) { "unable to cast args to String" }

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            // An unknown id ends startup in the not-found state, with no chat loaded.
            val otherUser = application.userManager.userByUserId(userId) ?: run {
                updateState { it.userNotFound() }
                return@launch
            }
            val actor = application.actorManager.actorUser()
            val relationship = application.groupManager.relationship(actor.userId, otherUser.userId)
            val chatId = directChatId(actor.userId, userId)

            // A non-null result means the chat cannot be used, but messages are still acknowledged
            // before the disabled state is shown and startup stops.
            chat.chatDisabled(chatId, actor, otherUser, relationship)?.let { disabled ->
                chat.handleEvent(ChatEvent.AcknowledgeMessages(chatId))
                updateState(DisabledStateUpdate(actor, otherUser, disabled))
                return@launch
            }

            // A single snapshot shared by the loading and loaded states; later changes reach the
            // screen through the watcher launched below.
            val onlineStatus = application.onlineStatusManager.onlineStatus.value
            // A friend relationship passes 7 as linksAllowed, and any other relationship passes 0.
            val features = if (relationship is Relationship.Friend) 7 else 0
            // The loading update is queued as an event rather than applied directly, so it passes
            // through the same event path as other state updates.
            add(
                mapUpdateStateEvent { it.updateLoadingState { LoadingStateUpdate(otherUser, onlineStatus)(this) } }
                    ?: throw IllegalArgumentException("no update state event defined")
            )

            chat.handleEvent(
                ChatEvent.Load(
                    chatId,
                    ChatConfig.DirectChatConfig.copy(
                        linksAllowed = features,
                        taggableUserIds = listOf(userId)
                    )
                )
            )

            // Suspends until the chat first reports Loaded; this instance is kept so the later
            // collection can skip it.
            val chatState = chat.state.filterIsInstance<ChatState.Loaded>().first()
            updateState(
                LoadedStateUpdate(
                    user = otherUser,
                    onlineStatus = onlineStatus,
                    actor = actor,
                    loadedState = chatState
                )
            )

            // Wait until the loaded screen state has been emitted.
            this@UserChatBloc.filterIsInstance<UserChatState.Loaded>().first()
            // Collected in the startup coroutine's scope, so it stops when that coroutine is
            // cancelled.
            observeActiveUserMatches(actor.userId, userId)
                .onEach(PairUpdateAction(this@UserChatBloc))
                .launchIn(this)

            // Started from the same snapshot so that only later status changes are pushed.
            launch { OnlineStatusWatcher(this@UserChatBloc, onlineStatus).watch() }

            // Suspends for the life of the screen, forwarding every later Loaded chat state while
            // dropping the one already applied.
            chat.state
                .filterIsInstance<ChatState.Loaded>()
                .filter { it != chatState }
                .collect(LoadedStateCollector(this@UserChatBloc))
        }
    }

    override fun mapUpdateStateEvent(callback: suspend (UserChatState) -> UserChatState?): UserChatEvent =
        UserChatEvent.UpdateState(callback)

    override fun mapEventToState(event: UserChatEvent): Flow<UserChatState> = when (event) {
        is UserChatEvent.HandleChatEvent ->
            flow<UserChatState> {
                chat.handleEvent(event.chatEvent)
            }

        is UserChatEvent.GoBack ->
            flow<UserChatState> {
                application.navigator.goBack()
            }

        is UserChatEvent.HandleBack ->
            flow<UserChatState> {
                // Outside the loaded state, back always leaves the screen.
                when (val state = currentState as? UserChatState.Loaded) {
                    null ->
                        application.navigator.goBack()

                    else ->
                        when (state.chat.userSuggestions) {
                            // With user suggestions open, back closes them instead of leaving.
                            null ->
                                application.navigator.goBack()

                            else ->
                                chat.handleEvent(ChatEvent.RemoveUserSuggestions)
                        }
                }
            }

        is UserChatEvent.GotoProfile ->
            flow<UserChatState> {
                // Opens the profile of the chat partner, not the actor.
                application.navigator.navigate(application.navigator.userProfile(userId))
            }

        is UserChatEvent.ShowOpenGames ->
            flow<UserChatState> {
                // Lists open games for the chat partner.
                application.navigator.navigate(ScreenName.OpenGames, OpenGamesArgs.ForUser(userId))
            }

        else ->
            emptyFlow()
    }

    // The wrapped chat bloc is disposed together with this one.
    override fun dispose() {
        super.dispose()
        chat.dispose()
    }
}
