/*
 * Drives a screen for adding a player to a match offer. On creation it loads the actor's friends
 * and recent contacts, leaving out blacklisted users and the actor, and creates an invitation
 * link; together these become the Loaded state. After that, reduce handles search and invite
 * events only while the state is Loaded. Work that runs longer is launched in coroutineScope and
 * writes its results back through updateState. A non-null inviting value blocks both kinds of
 * event until the add fails.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.friends.ExtendedUser
import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.group.recentUserIds
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.SearchUsersUseCase
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.AutoCancelJobDelegate
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Starts in State.Loading and stays there until the init coroutine has finished all its loading
 * calls.
 */
class AddPlayerViewModel(
    val destination: NavigationDestination,
    private val matchContext: MatchOfferContext,
    private val userManager: UserManager,
    private val loadUserInfos: LoadUserInfosUseCase,
    private val groupManager: GroupManager,
    private val invitation: Invitation,
    private val searchUsers: SearchUsersUseCase,
    private val navigator: EloNavigation,
    private val dialogManager: DialogManager
): AbstractStateReducerFlowViewModel<AddPlayerViewModel.State, AddPlayerViewModel.Event>(State.Loading) {

    sealed interface State {
        object Loading: State

        /**
         * A null searchResults means no search is active. An empty list means a search found no
         * matches.
         */
        data class Loaded(
            val actor: User,
            val friends: List<ExtendedUser>,
            val recents: List<ExtendedUser>,
            val invitationLink: InvitationLink? = null,
            val searchResults: List<ExtendedUser>? = null,
            val isSearching: Boolean = false,
            val inviting: String? = null,
            val playerUserIds: Set<String>
        ): State
    }

    sealed interface Event {
        data class SearchTextChanged(val searchTerm: String): Event

        data class Invite(val userId: String): Event
    }

    /**
     * Keeps the latest search coroutine so that a new search term can cancel it.
     */
    private var searchJob by AutoCancelJobDelegate()

    init {
        coroutineScope.launch {
            val actor = userManager.actorUser()
            val groups = groupManager.groups().values
            val blacklist = groups.blacklist(actor.userId, true)
            // The blacklist is built once and applied to both the friend ids and the recent ids.
            val friendUserIds = groups.friendUserIds(actor.userId).filter { it !in blacklist }
            val recentUserIds = groups.recentUserIds(actor.userId).filter { it !in blacklist }
            // A single lookup covers the union of both id lists, and toSet removes ids that appear
            // in both.
            val users = loadUserInfos(actor.userId, (friendUserIds + recentUserIds).toSet())

            // The mapNotNull call drops any id that got no entry from loadUserInfos.
            val friends = friendUserIds
                .filterNot { it == actor.userId }
                .mapNotNull { userId -> users[userId] }
            val recents = recentUserIds
                .filterNot { it == actor.userId }
                .mapNotNull { userId -> users[userId] }

            val invitationLink = invitation.createInvitationLink(
                gameId = matchContext.gameId,
                matchOfferId = matchContext.matchOfferId,
            )
            // Kept as a set so that membership checks against the current players are direct
            // lookups.
            val playerUserIds = matchContext.currentMatch.playerUserIds.toSet()
            updateState {
                State.Loaded(
                    actor = actor,
                    friends = friends,
                    recents = recents,
                    invitationLink = invitationLink,
                    playerUserIds = playerUserIds
                )
            }
        }
    }

    /**
     * Returns a new state only when an event changes something synchronously. Every other case
     * returns null.
     */
    override fun reduce(state: State, event: Event): State? {
        if (state is State.Loaded) {
            when (event) {
                is Event.Invite -> {
                    // While one add is pending, repeated taps fall through to return null and
                    // launch nothing.
                    if (state.inviting == null) {
                        coroutineScope.launch {
                            val result = runCatching {
                                matchContext.addPlayer(event.userId)
                            }
                            if (result.isSuccess) {
                                // On success inviting is never cleared, because the screen
                                // navigates away.
                                navigator.goBack(destination = destination)
                            }
                            result
                                .exceptionOrNull()
                                ?.let {
                                    dialogManager.showError(it)
                                    // The cast is needed because the state may have changed while
                                    // addPlayer ran. Clearing inviting lets the user try again.
                                    updateState { (this as? State.Loaded)?.copy(inviting = null) }
                                }
                        }
                        return state.copy(inviting = event.userId)
                    }
                }
                is Event.SearchTextChanged -> {
                    if (state.inviting == null) {
                        // The pending search is cancelled before the blank check, so clearing the
                        // field also stops a debounced search.
                        searchJob?.cancel()
                        if (event.searchTerm.isBlank()) {
                            return state.copy(searchResults = null, isSearching = false)
                        }
                        // For example, if "an" is typed and then "ann" within 250 ms, the "an" job
                        // is cancelled during its delay and only "ann" is searched.
                        searchJob = coroutineScope.launch {
                            // Debounce typing before searching
                            delay(250.milliseconds)
                            // Set only after the debounce delay, so fast typing does not flash the
                            // searching indicator.
                            updateState { (this as? State.Loaded)?.copy(isSearching = true) }
                            // Uses the actor from the state seen when the event arrived, not the
                            // current state.
                            val users = searchUsers(
                                actorUserId = state.actor.userId,
                                searchTerm = event.searchTerm,
                            )
                            val infos = loadUserInfos(state.actor.userId, users)
                            val searchResults = users.map { user ->
                                ExtendedUser(user, infos.info(user.userId))
                            }
                            // If the state is no longer Loaded, the cast gives null and the
                            // results are dropped.
                            updateState {
                                (this as? State.Loaded)?.copy(
                                    searchResults = searchResults,
                                    isSearching = false
                                )
                            }
                        }
                    }
                }
            }
        }
        // Non-Loaded states, and events ignored because an invite is pending, end here.
        return null
    }
}
