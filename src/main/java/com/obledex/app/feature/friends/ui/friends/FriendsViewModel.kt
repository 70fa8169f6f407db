/*
 * Drives a friends screen. An init-time collection of the friends flow fills the friend, request,
 * recent and invited lists. User events pass first through reduce, which picks the next state
 * synchronously, then through onEvent, which launches the side effects. The busy field holds the
 * userId of the friend action in flight: reduce sets it, and the end of that action's coroutine
 * clears it. Start and Stop open and close an online-users polling job, and Refresh is guarded by
 * the refreshing flag.
 */
package com.obledex.app.feature.friends.ui.friends

import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.friends.domain.UserItem
import com.obledex.app.feature.friends.mappers.UserInfosToFriendsMapper
import com.obledex.app.feature.friends.usecases.LoadFriendsUseCase
import com.obledex.app.feature.friends.usecases.PollOnlineUsersUseCase
import com.obledex.app.feature.friends.usecases.RemoveFriendOrRecentUseCase
import com.obledex.app.feature.groups.domain.usecases.AddFriendUseCase
import com.obledex.app.feature.groups.domain.usecases.CancelFriendshipUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach

class FriendsViewModel(
    private val loadFriendsUseCase: LoadFriendsUseCase,
    private val mapUserInfos: UserInfosToFriendsMapper,
    private val actorManager: ActorManager,
    private val addFriend: AddFriendUseCase,
    private val cancelFriendship: CancelFriendshipUseCase,
    private val pollOnlineUsers: PollOnlineUsersUseCase,
    private val removeFriendOrRecent: RemoveFriendOrRecentUseCase,
    private val settings: Settings
) : AbstractStateReducerFlowViewModel<FriendsViewModel.State, FriendsViewModel.Event>(State()), ScreenViewModel {
    /**
     * busy is null when no friend action is pending, otherwise the target's userId. refreshing is
     * true from a Refresh until its reload returns.
     */
    data class State(
        val actorUser: User? = null,
        val friends: List<UserItem> = emptyList(),
        val inverseFriendRequests: List<UserItem> = emptyList(),
        val recents: List<UserItem> = emptyList(),
        val recentlyInvited: List<UserItem> = emptyList(),
        val onlineUsers: List<UserItem> = emptyList(),
        val busy: String? = null,
        val refreshing: Boolean = false
    )

    /**
     * Lets the four friend-action events expose their target through one property, which onEvent
     * reads via a cast.
     */
    interface UserEvent {
        val userItem: UserItem
    }

    sealed class Event {
        data object Start : Event()
        data object Stop : Event()
        data object Refresh : Event()
        data class FriendRequest(override val userItem: UserItem) : Event(), UserEvent
        data class CancelFriendRequest(override val userItem: UserItem) : Event(), UserEvent
        data class Remove(override val userItem: UserItem) : Event(), UserEvent
        data class AcceptFriendRequest(override val userItem: UserItem) : Event(), UserEvent
        data class OnlineUsersOptionChanged(val option: Settings.OnlineUsersOption) : Event()
    }

    /**
     * Holds the polling coroutine launched by Start so that Stop can cancel it; null while not
     * polling.
     */
    private var onlineUsersPollingJob: Job? = null
    private val logger: Logger = EloLogger()

    init {
        // mapLatest cancels an unfinished mapping when a newer (user, infos) pair arrives, so
        // stale data never overwrites newer lists. copy leaves onlineUsers, busy and refreshing as
        // they are.
        coroutineScope.launch {
            loadFriendsUseCase()
                .mapLatest { (user, infos) -> mapUserInfos(user, infos) }
                .onEach { result ->
                    updateState {
                        it.copy(
                            actorUser = result.actorUser,
                            friends = result.friends,
                            inverseFriendRequests = result.friendRequests,
                            recents = result.recents,
                            recentlyInvited = result.recentlyInvited
                        )
                    }
                }
                .launchIn(this)
        }
    }

    /**
     * A user action is accepted only while busy is null and the actor user has arrived; a second
     * tap during one is returned unchanged, and onEvent sees the non-null prevState.busy and
     * launches nothing.
     */
    override fun reduce(state: State, event: Event): State {
        // Refresh sets refreshing even when it is already true, because duplicate refreshes are
        // filtered in onEvent through prevState. Start, Stop and OnlineUsersOptionChanged fall to
        // else and leave state unchanged.
        return when (event) {
            is Event.Refresh -> state.copy(refreshing = true)
            is Event.FriendRequest -> if (state.busy != null || state.actorUser == null) state else state.copy(busy = event.userItem.userId)
            is Event.Remove -> if (state.busy != null || state.actorUser == null) state else state.copy(busy = event.userItem.userId)
            is Event.AcceptFriendRequest -> if (state.busy != null || state.actorUser == null) state else state.copy(busy = event.userItem.userId)
            is Event.CancelFriendRequest -> if (state.busy != null || state.actorUser == null) state else state.copy(busy = event.userItem.userId)
            else -> state
        }
    }

    override fun onEvent(event: Event, prevState: State, nextState: State) {
        when (event) {
            is Event.Start -> {
                logger.debug("Event.Start")
                // The actor user is awaited inside the launched job, so Stop can cancel it even
                // before polling begins. launchIn(this) makes the collector a child of this job,
                // so cancelling the job also ends collection.
                onlineUsersPollingJob = coroutineScope.launch {
                    val user = actorManager.actorUser()
                    pollOnlineUsers(user.userId)
                        .onEach { users ->
                            updateState { it.copy(onlineUsers = users) }
                        }
                        .launchIn(this)
                }
            }
            is Event.Stop -> {
                logger.debug("Event.Stop")
                onlineUsersPollingJob?.cancel()
                onlineUsersPollingJob = null
            }
            is Event.Refresh -> {
                // A false prevState.refreshing means this event is the one that flipped the flag
                // to true. A Refresh arriving mid-reload finds it already true and launches
                // nothing.
                if (!prevState.refreshing) coroutineScope.launch {
                    logger.info("refreshing friends list...")
                    loadFriendsUseCase.refresh()
                    logger.info("friends list refreshed")
                    updateState { it.copy(refreshing = false) }
                }
            }
            is Event.FriendRequest -> {
                // Only prevState shows whether reduce accepted the event, since nextState.busy
                // already holds this event's own userId. Example: prevState.busy null and
                // actorUser set gives nextState.busy = userItem.userId, and one coroutine is
                // launched.
                if (prevState.busy == null) prevState.actorUser?.let { actorUser ->
                    coroutineScope.launch {
                        val result = addFriend(
                            actorUser.userId,
                            (event as UserEvent).userItem.userId
                        )
                        // On success, busy stays set until any state object other than nextState
                        // is emitted, matched by identity, such as the friends flow delivering
                        // updated lists. On failure busy is cleared at once.
                        if (result.isSuccess) {
                            // wait until the state has moved past nextState before clearing busy
                            state.first { it !== nextState }
                        }
                        updateState { it.copy(busy = null) }
                    }
                }
            }
            is Event.Remove -> {
                if (prevState.busy == null) prevState.actorUser?.let { actorUser ->
                    coroutineScope.launch {
                        // Unlike the other actions, busy is cleared as soon as
                        // removeFriendOrRecent returns, without waiting for a newer state.
                        removeFriendOrRecent(actorUser, event.userItem)
                        updateState { it.copy(busy = null) }
                    }
                }
            }
            is Event.AcceptFriendRequest -> {
                // Accepting calls the same addFriend as FriendRequest, with the actor and the
                // requester's userId, under the same guard and success wait.
                if (prevState.busy == null) prevState.actorUser?.let { actorUser ->
                    coroutineScope.launch {
                        val result = addFriend(
                            actorUser.userId,
                            (event as UserEvent).userItem.userId
                        )
                        if (result.isSuccess) {
                            // wait until the state has moved past nextState before clearing busy
                            state.first { it !== nextState }
                        }
                        updateState { it.copy(busy = null) }
                    }
                }
            }
            is Event.CancelFriendRequest -> {
                if (prevState.busy == null) prevState.actorUser?.let { actorUser ->
                    val userId = event.userItem.userId
                    coroutineScope.launch {
                        val result = cancelFriendship(actorUser.userId, userId)
                        if (result.isSuccess) {
                            // wait until the state has moved past nextState before clearing busy
                            state.first { it !== nextState }
                        }
                        updateState { it.copy(busy = null) }
                    }
                }
            }
            is Event.OnlineUsersOptionChanged -> {
                // Only the stored setting changes here. State is untouched and the running polling
                // job is not restarted.
                settings.onlineUsersOption = event.option
            }
        }
    }
}
