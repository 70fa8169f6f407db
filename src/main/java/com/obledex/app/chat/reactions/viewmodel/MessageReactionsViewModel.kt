/*
 * Shows which users reacted to a chat message, grouped by reaction, and opens a reactor's profile
 * on request. When loading starts, onStart reads the ChatMessage from the navigation args and
 * emits OnEmpty if it has no reactions. Otherwise it loads the reacting users, groups the
 * reactions into a key-sorted map, fetches the actor and emits OnLoaded. mapEventToState turns
 * each event into at most one State. ShowProfile only navigates once the state is Loaded, and
 * onError maps any reported failure to Error.
 */
package com.obledex.app.chat.reactions.viewmodel

import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.chat.ChatMessage.Reaction
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.utils.toMap

import java.util.LinkedHashSet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class MessageReactionsViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val userManager: UserManager,
    private val navigator: EloNavigation
) : Bloc<MessageReactionsViewModel.State, MessageReactionsViewModel.Event>(State.Loading),
    ScreenViewModel {

    sealed class State {

        object Loading : State()

        object Empty : State()

        object Error : State()

        /**
         * Reactions are keyed by reaction value and users by userId, so the view can look up each
         * reaction's author.
         */
        data class Loaded(
            val actor: User,
            val reactions: Map<String, List<Reaction>>,
            val users: Map<String, User>
        ) : State()
    }

    sealed class Event {

        object OnError : Event()

        object OnEmpty : Event()

        data class ShowProfile(val userId: String) : Event()

        data class OnLoaded(
            val actor: User,
            val reactions: Map<String, List<Reaction>>,
            val users: Map<String, User>
        ) : Event()
    }

    init {
        start()
    }

    override fun onError(error: Throwable) {
        add(Event.OnError)
    }

    override fun onStart() {
        coroutineScope.launch {
            // This throws when the args are missing or are not a ChatMessage, and nothing is
            // emitted before the throw.
            val message = requireNotNull(destination.args as? ChatMessage) { "no ChatMessage args" }
            val reactions = message.reactions
            if (reactions.isNullOrEmpty()) {
                add(Event.OnEmpty)
                return@launch
            }
            // A LinkedHashSet asks for each user once even if they reacted several times; the
            // result is keyed by userId.
            val users = userManager
                .usersByUserId(reactions
                    .mapTo(LinkedHashSet()) { it.userId })
                .toMap { it.userId }
            // reactions grouped by their emoji, ordered by key
            val sorted = sortedMapOf<String, MutableList<Reaction>>().apply {
                // For example, reactions x by a, y by b and x by c give {x: [a, c], y: [b]}, and
                // each list keeps the message's order.
                reactions.forEach {
                    getOrPut(it.reaction) { mutableListOf() }.add(it)
                }
            }
            val actor = actorManager.actorUser()
            add(Event.OnLoaded(actor, sorted, users))
        }
    }

    override fun mapEventToState(event: Event): Flow<State> =
        when (event) {
            is Event.OnEmpty ->
                flow {
                    emit(State.Empty)
                }

            is Event.OnError ->
                flow {
                    emit(State.Error)
                }

            is Event.OnLoaded ->
                flow {
                    emit(State.Loaded(
                        actor = event.actor,
                        reactions = event.reactions,
                        users = event.users
                    ))
                }

            is Event.ShowProfile ->
                flow {
                    // If the tap comes before the data has loaded, the flow ends with no emission
                    // and no navigation.
                    val state = currentState as? State.Loaded ?: return@flow
                    // Tapping your own reaction opens the actor's profile screen without args, not
                    // the general user profile.
                    when (state.actor.userId) {
                        event.userId -> navigator.navigate(ScreenName.ActorProfile)
                        else -> navigator.navigate(ScreenName.UserProfile, UserProfileArgs(event.userId))
                    }
                }

            else -> emptyFlow()
        }

}
