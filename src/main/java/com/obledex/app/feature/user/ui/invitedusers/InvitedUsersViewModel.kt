/*
 * Loads a user and the users they invited, and publishes them as a Loading state followed by a
 * Loaded state. The user is either the signed-in actor or another user, chosen by the id passed as
 * navigation args. Construction reads that id and starts loading straight away. A RemoveUser event
 * drops that user from the shown list at once, then runs the removal use case in the background.
 */
package com.obledex.app.feature.user.ui.invitedusers

import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.user.domain.usecases.RemoveInvitedUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class InvitedUsersViewModel(
    private val destination: NavigationDestination,
    private val userManager: UserManager,
    private val removeInvitedUser: RemoveInvitedUser,
) : Bloc<InvitedUsersViewModel.State, InvitedUsersViewModel.Event>(
    initialState = State.Loading,
), ScreenViewModel {
    private val userId: String

    init {
        // Construction fails unless the navigation args are present and are a String user id.
        val args = destination.args ?: throw IllegalArgumentException("no args provided")

        userId = args as? String
            ?: throw IllegalArgumentException("unable to cast args to String")

        // Called last in init, so userId is already assigned before start runs.
        start()
    }

    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event = Event.UpdateState(callback)

    override fun onStart() {
        coroutineScope.launch {
            val actor = userManager.actorUser()

            // When the id is the actor's own, the actor is reused instead of being fetched again.
            // If the other user can't be found, the coroutine returns and the state stays Loading.
            val user = if (actor.userId == userId) {
                actor
            } else {
                userManager.userByUserId(userId)
            } ?: return@launch

            // An empty id list becomes null, so usersByUserId is skipped and orEmpty later gives
            // an empty list. Because sortedBy is stable, each group keeps its fetched order.
            val invitedUserIds = user.invitedUserIds?.takeIf { it.isNotEmpty() }
            // Users with a default avatar are listed last
            val invitedUsers = invitedUserIds?.let { userManager.usersByUserId(invitedUserIds) }
                ?.sortedBy { cUser -> if (DefaultAvatarUrls.isDefaultAvatarUrl(cUser.avatarURL)) 1 else 0 }

            updateState {
                State.Loaded(
                    actor = actor,
                    user = user,
                    invitedUsers = invitedUsers.orEmpty(),
                )
            }
        }
    }

    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.RemoveUser -> flow {
            // A removal that arrives before loading finishes is ignored.
            val state = currentState as? State.Loaded ?: return@flow

            val invitedUsers = state.invitedUsers.filter { it.userId != event.user.userId }

            emit(state.copy(invitedUsers = invitedUsers))

            // The removal is launched separately, so the emitted list doesn't wait for it.
            coroutineScope.launch {
                removeInvitedUser(userId = event.user.userId)
            }
        }
        else -> emptyFlow()
    }

    sealed class State {
        object Loading : State()

        data class Loaded(
            val actor: User,
            val user: User,
            val invitedUsers: List<User>,
        ) : State() {
            /**
             * True when the screen shows the actor's own invited users.
             */
            val isActor = actor.userId == user.userId
        }
    }

    sealed class Event {
        data class RemoveUser(val user: User) : Event()
        data class UpdateState(
            override val callback: suspend (State) -> State?,
        ) : Event(), UpdateStateEvent<State>
    }
}
