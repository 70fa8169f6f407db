/*
 * Combines the current actor user and four notification streams into one State for the navigation
 * bar, and turns their values into NotificationBadge levels. Each stream is collected in
 * coroutineScope from init. Each emission goes through updateState, which copies the state with
 * only its own field replaced, so streams never overwrite each other's data. Event has no
 * subclasses and reduce returns null, so only these streams change the state.
 */
package com.obledex.app.ui.main

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.friends.FriendsNotifications
import com.obledex.app.core.business.friends.FriendsNotificationsUseCase
import com.obledex.app.core.business.user.User
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.groups.domain.usecases.GroupsNotifications
import com.obledex.app.feature.groups.domain.usecases.GroupsNotificationsUseCase
import com.obledex.app.feature.shop.domain.usecase.ShopNotificationsUseCase
import com.obledex.app.feature.tournament.domain.models.TournamentNotification
import com.obledex.app.feature.tournament.domain.usecase.TournamentNotificationsUseCase
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class NavigationBarViewModel(
    actorManager: ActorManager,
    groupsNotifications: GroupsNotificationsUseCase,
    friendsNotifications: FriendsNotificationsUseCase,
    tournamentNotifications: TournamentNotificationsUseCase,
    shopNotifications: ShopNotificationsUseCase
) : AbstractStateReducerFlowViewModel<NavigationBarViewModel.State, NavigationBarViewModel.Event>(NavigationBarViewModel.State()) {

    enum class NotificationBadge {
        None, Normal, Prioritize, Free, Gift
    }

    data class State(
        val actorUser: User? = null,
        val friendsNotification: FriendsNotifications = FriendsNotifications(0, 0),
        val groupsNotification: GroupsNotifications = GroupsNotifications(0, 0, 0),
        val tournamentsNotification: TournamentNotification = TournamentNotification.None,
        val shopNotification: NotificationBadge = NotificationBadge.None,
    ) {
        /**
         * High priority wins over the count: hasHighPriority gives Prioritize whatever total is,
         * while a total of 3 without priority gives Normal and 0 gives None.
         */
        val friendsBadge = when {
            friendsNotification.hasHighPriority -> NotificationBadge.Prioritize
            friendsNotification.total > 0 -> NotificationBadge.Normal
            else -> NotificationBadge.None
        }

        val groupsBadge = when {
            groupsNotification.hasHighPriority -> NotificationBadge.Prioritize
            groupsNotification.total > 0 -> NotificationBadge.Normal
            else -> NotificationBadge.None
        }

        /**
         * Only a started tournament shows a badge: Prioritize if the actor joined it, Normal if
         * not. Any other TournamentNotification, including the default None, clears it.
         */
        val tournamentsBadge = when (tournamentsNotification) {
            is TournamentNotification.StartedTournament -> if (tournamentsNotification.actorJoined) {
                NotificationBadge.Prioritize
            } else {
                NotificationBadge.Normal
            }
            else -> NotificationBadge.None
        }
    }

    sealed class Event

    override fun reduce(state: State, event: Event): State? = null

    init {
        actorManager.actorUser.filterNotNull()
            .onEach { updateState { state -> state.copy(actorUser = it) } }
            .launchIn(coroutineScope)

        // Null emissions are dropped here, so the state keeps the last groups value it had.
        groupsNotifications
            .invoke()
            .filterNotNull()
            .onEach { updateState { state -> state.copy(groupsNotification = it) } }
            .launchIn(coroutineScope)

        friendsNotifications
            .invoke()
            .onEach { updateState { state -> state.copy(friendsNotification = it) } }
            .launchIn(coroutineScope)

        // Mapping to userId and applying distinctUntilChanged means other changes to the User do
        // not restart the tournament stream. flatMapLatest cancels the previous user's
        // subscription once the id changes.
        actorManager.actorUser
            .filterNotNull()
            .map { it.userId }
            .distinctUntilChanged()
            .flatMapLatest { tournamentNotifications(it) }
            .onEach { updateState { state -> state.copy(tournamentsNotification = it) } }
            .launchIn(coroutineScope)

        // FreeJewels is matched by type, while the other results are compared as single objects.
        // Any result not listed resets the shop badge to None.
        shopNotifications()
            .onEach { updateState { state ->
                state.copy(shopNotification = when (it) {
                    is ShopNotificationsUseCase.Result.FreeJewels -> NotificationBadge.Free
                    ShopNotificationsUseCase.Result.NewDecorationAssets -> NotificationBadge.Normal
                    ShopNotificationsUseCase.Result.Gift -> NotificationBadge.Gift
                    else -> NotificationBadge.None
                })
            }}
            .launchIn(coroutineScope)
    }

}
