/*
 * A view model for a screen where the user starts a game with a friend, a recent opponent or a
 * room, or creates a match offer or shareable invitation. One coroutine in init loads the actor,
 * the game package, the rooms and the players, then moves the state from Loading to Loaded. Events
 * change only a Loaded state. The reducer returns the next state at once, while starting a match,
 * creating an offer and searching run as named jobs that write back into the Loaded state later.
 * PlayWith and ShareLink start no work while creatingMatch is set, and each failed attempt sets it
 * back to null.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.billing.domain.models.jewelPrice
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.billing.domain.usecases.invoke
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.domain.usecases.StartMatchUseCase
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.isEnded
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.SearchUsersUseCase
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.PlayWithFriendsArgs
import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.domain.models.GameStartRoom
import com.obledex.app.feature.gamestart.domain.usecases.CreateMatchOfferUseCase
import com.obledex.app.feature.gamestart.domain.usecases.LoadGameStartRoomsUseCase
import com.obledex.app.feature.gamestart.domain.usecases.LoadUserPlayersUseCase
import com.obledex.app.feature.gamestart.domain.usecases.MatchOfferStartable
import com.obledex.app.feature.gamestart.domain.usecases.ShowMatchUseCase
import com.obledex.app.feature.gamestart.ui.mappers.UserToPlayerMapper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds

class PlayWithFriendsViewModel(
    val destination: NavigationDestination,
    private val userManager: UserManager,
    private val userToPlayer: UserToPlayerMapper,
    private val startMatch: StartMatchUseCase,
    private val searchUsers: SearchUsersUseCase,
    private val gamePackageRepository: GamePackageRepository,
    private val loadGameStartRooms: LoadGameStartRoomsUseCase,
    private val loadUserPlayers: LoadUserPlayersUseCase,
    private val showMatch: ShowMatchUseCase,
    private val createMatchOffer: CreateMatchOfferUseCase,
    private val navigator: EloNavigation,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
) : AbstractStateReducerFlowViewModel<PlayWithFriendsViewModel.State, PlayWithFriendsViewModel.Event>(
    State.Loading
) {

    /**
     * Construction throws IllegalArgumentException if the destination has no args or if they are
     * not PlayWithFriendsArgs.
     */
    internal val args: PlayWithFriendsArgs = destination.args.let { destinationArgs ->
        requireNotNull(destinationArgs) { "no args provided" }
        requireNotNull(destinationArgs as? PlayWithFriendsArgs) {
            "unable to cast args to ${PlayWithFriendsArgs::class.java.simpleName}"
        }
    }

    /**
     * Background work is keyed by JobName on the view model's scope. Searches use SearchJob; match
     * starts and offers use CreateMatch.
     */
    private val jobs = Jobs<JobName>(coroutineScope)

    init {
        coroutineScope.launch {
            val actor = userManager.actorUser()
            // Throws when the repository has no package for args.gameId, so the state never
            // reaches Loaded.
            val gamePackage = requireNotNull(gamePackageRepository.gamePackage(args.gameId))
            val now = EloClock.currentTimeMillis()
            // Both checks use the same instant, now. The invitation link is offered only when the
            // game is neither in preview nor ended at that moment.
            val isActive = !gamePackage.isPreview(now) && !gamePackage.isEnded(Date(now))
            val rooms = loadGameStartRooms(actor, gamePackage, false)
            val players = loadUserPlayers.friendsAndRecents(actor, gamePackage, args.groupKey)
            // Friends include pending friend requests. Only players whose startable is True,
            // HasOpponent or GameIsPreview are kept, so friends who cannot start a game drop out
            // of this list.
            val friends = players.filter { it.info.relationship is Relationship.Friend || it.info.relationship is Relationship.FriendRequest }
                .filter { it.startable is MatchStartable.True || it.startable is MatchStartable.HasOpponent || it.startable is MatchStartable.GameIsPreview }
            // Recents exclude anyone already in friends and any deleted user, and they keep the
            // same startable filter. A friend dropped by that filter is not shown here either,
            // because only RecentlyMet relationships pass.
            val recents = players
                .filterNot { player -> player.userId in friends.map { it.userId } }
                .filterNot { it.user.isDeleted }
                .filter { it.info.relationship is Relationship.RecentlyMet }
                .filter { it.startable is MatchStartable.True || it.startable is MatchStartable.HasOpponent || it.startable is MatchStartable.GameIsPreview }
            // Up to 3 players from the full list with a recorded game, in list order. They may also
            // appear in friends or recents.
            val lastGamePartners = players.filter { it.info.relationship?.member?.attributes?.gameId != null }
                .take(3)
            // The UI stays on Loading until every load above has finished, because it sees only
            // this single update.
            updateState {
                State.Loaded(
                    actor = actor,
                    gamePackage = gamePackage,
                    withInvitationLink = isActive,
                    rooms = rooms,
                    friends = friends,
                    recents = recents,
                    lastGamePartners = lastGamePartners,
                )
            }
        }
    }

    /**
     * Cancellation, such as cancelling a pending search, leaves the state unchanged. Any other
     * error replaces it with Error.
     */
    override fun handleError(error: Throwable) {
        if (error !is CancellationException) {
            updateState { State.Error }
        }
    }

    /**
     * Events that arrive while the state is Loading or Error are dropped unchanged.
     */
    override fun reduce(state: State, event: Event): State = when (state) {
        is State.Loaded -> reduceLoaded(state, event)
        else -> state
    }

    private fun reduceLoaded(state: State.Loaded, event: Event): State {
        when (event) {
            is Event.PlayWith -> {
                // A second tap while a match or offer is being created does nothing.
                if (state.creatingMatch != null) return state
                // The job runs after this function has returned the state with creatingMatch set
                // to this player. Only the failure paths set it back to null; on success it stays
                // set while showMatch takes over.
                jobs.launch(JobName.CreateMatch) {
                    val cost = event.player.cost
                    // The balance for the player's cost is checked first. A GameIsPreview player
                    // passed the list filter in init, but fails here and opens the subscription
                    // screen.
                    if (!checkStartable(event.player.startable, cost)) {
                        updateStateOf<State.Loaded> { copy(creatingMatch = null) }
                    } else {
                        // The jewel price is passed only when the player has a cost and that cost
                        // carries a price; otherwise null is passed.
                        val matchContext = startMatch(
                            state.actor,
                            listOf(event.player),
                            args.gameId,
                            args.groupKey,
                            args.contentLanguage,
                            cost?.price?.jewelPrice,
                        )
                        if (matchContext != null) {
                            showMatch(matchContext, destination = destination)
                        } else {
                            updateStateOf<State.Loaded> { copy(creatingMatch = null) }
                        }
                    }
                }
                return state.copy(creatingMatch = event.player)
            }
            is Event.CreateMatchOffer -> {
                if (state.creatingMatch == null) {
                    // A room's own startable wins. Without a room, the actor-level value applies;
                    // for example, a non-premium actor gets EloPlusNeeded, which opens the
                    // subscription screen and leaves the state unchanged.
                    val startable = event.room?.startable ?: state.matchOfferStartable
                    if (checkStartable(startable)) {
                        createMatchOffer(event.room?.group?.key, state)
                        // creatingMatch holds the room, or the string "MatchOffer" when the offer
                        // has no room.
                        return state.copy(creatingMatch = event.room ?: "MatchOffer")
                    }
                }
                return state
            }
            is Event.SearchTextChanged -> {
                // Empty or whitespace-only text cancels any pending search and clears the results.
                if (event.searchText.isBlank()) {
                    jobs.cancel(JobName.SearchJob)
                    return state.copy(isSearching = false, searchResults = null)
                } else {
                    jobs.launch(JobName.SearchJob) {
                        // The search waits 150 ms before querying.
                        delay(150.milliseconds)
                        // The query uses the actor and package captured when the event arrived.
                        // isSearching was already set to true at the return below and goes back to
                        // false only when the text becomes blank.
                        val results = userToPlayer(
                            state.actor,
                            state.gamePackage,
                            args.groupKey,
                            searchUsers(state.actor.userId, event.searchText)
                        )
                        updateStateOf<State.Loaded> { copy(searchResults = results) }
                    }
                    return state.copy(isSearching = true)
                }

            }
            is Event.ShareLink -> {
                // Unlike CreateMatchOffer, this path checks no startable or cost. It uses the
                // screen's groupKey from args.
                if (state.creatingMatch != null) return state
                createMatchOffer(args.groupKey, state)
                return state.copy(creatingMatch = CreatingInvitation)
            }
        }
    }

    /**
     * For PlayWith. Too small a balance returns false without navigating. Any startable other than
     * HasOpponent, ActiveMatchOffer or True, including null, opens the subscription screen and
     * returns false.
     */
    private suspend fun checkStartable(startable: MatchStartable?, cost: Cost?): Boolean {
        if (cost != null && !checkSufficientHoldingAmount(cost)) {
            return false
        }
        if (startable is MatchStartable.HasOpponent
            || startable is MatchStartable.ActiveMatchOffer
            || startable is MatchStartable.True
        ) {
            return true
        } else {
            navigator.navigate(
                screenName = ScreenName.Subscription,
                args = SubscriptionArgs(withReason = true)
            )
            return false
        }
    }

    /**
     * This match-offer overload has no cost check: only Success and ActiveMatchOffer pass, and any
     * other value opens the subscription screen.
     */
    private fun checkStartable(startable: MatchOfferStartable): Boolean =
        if (startable is MatchOfferStartable.Success || startable is MatchOfferStartable.ActiveMatchOffer) {
            true
        } else {
            navigator.navigate(
                screenName = ScreenName.Subscription,
                args = SubscriptionArgs(withReason = true)
            )
            false
        }

    /**
     * Shared by CreateMatchOffer and ShareLink. It runs under the same CreateMatch job name as
     * PlayWith, and the player-count limits come from the game package.
     */
    private fun createMatchOffer(groupKey: Group.Key?, state: State.Loaded) {
        jobs.launch(JobName.CreateMatch) {
            val matchContext = createMatchOffer.invoke(
                gameId = args.gameId,
                groupKey = groupKey,
                minPlayerCount = state.gamePackage.minPlayerCount,
                maxPlayerCount = state.gamePackage.maxPlayerCount,
                contentLanguage = args.contentLanguage
            )
            if (matchContext != null) {
                showMatch(matchContext, destination = destination)
            } else {
                updateStateOf<State.Loaded> { copy(creatingMatch = null) }
            }
        }
    }

    sealed class State {
        object Loading : State()

        /**
         * creatingMatch holds a player, a room, the string "MatchOffer" or CreatingInvitation
         * while creation is in progress; null means nothing is being created.
         */
        data class Loaded(
            val actor: User,
            val gamePackage: GamePackage,
            val withInvitationLink: Boolean = false,
            val isSearching: Boolean = false,
            val searchResults: List<GameStartPlayer.User>? = null,
            val creatingMatch: Any? = null,
            val rooms: List<GameStartRoom>,
            val friends: List<GameStartPlayer.User>,
            val recents: List<GameStartPlayer.User>,
            val lastGamePartners: List<GameStartPlayer.User>
        ) : State() {
            /**
             * For example, a package with maxPlayerCount 2 gives false, and 4 gives true.
             */
            val withMatchOffer = gamePackage.maxPlayerCount > 2
            /**
             * Premium actors see the offer as free with a badge; everyone else sees the fixed
             * price.
             */
            val matchOfferCost: Cost =
                if (actor.premium) Cost.Free(FreeOfCostBadge.EloPlus)
                else Cost.eloPlusPrice
            /**
             * Premium status alone decides whether an offer without a room can be created.
             */
            val matchOfferStartable: MatchOfferStartable = if (actor.premium) {
                MatchOfferStartable.Success
            } else {
                MatchOfferStartable.EloPlusNeeded
            }
        }

        object Error : State()
    }

    sealed class Event {
        data class SearchTextChanged(val searchText: String) : Event()
        data class PlayWith(val player: GameStartPlayer.User) : Event()
        data class CreateMatchOffer(val room: GameStartRoom?) : Event()
        data class ShareLink(val dummy: Boolean = false) : Event()
    }

    /**
     * Two names: search work, and all match or offer creation.
     */
    private enum class JobName {
        SearchJob,
        CreateMatch,
    }

    /**
     * A fresh Any() equals only itself, so no player, room or string in creatingMatch can match
     * it.
     */
    companion object {
        // Marker stored in creatingMatch while an invitation link is being created
        val CreatingInvitation = Any()
    }
}
