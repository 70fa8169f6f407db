/*
 * Drives a screen for picking a game, shaped by which GameStartArgs variant it was opened with.
 * When it starts, it loads the game sections, the acting user, an optional other player, a
 * bookmark to replace and an invitation link, then publishes one SelectGame state. It then keeps
 * listening to the acting user and rebuilds the sections whenever that user's bookmarked games
 * change. Search, game clicks and invites arrive as events; searching loops back through a second
 * event, and clicks or invites leave the screen through the navigator.
 */
package com.obledex.app.feature.gamestart.ui.selectgame.viewmodel

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.getBookmarkedGameIds
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.ShareInvitationLinkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.gamestart.domain.models.GameBadge
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.domain.models.GameStartSection
import com.obledex.app.feature.gamestart.domain.usecases.LoadGamesUseCase
import com.obledex.app.feature.gamestart.domain.usecases.SearchGamesUseCase
import com.obledex.app.feature.gamestart.ui.mappers.GamesListMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Property initializers run top to bottom, so args and searchGames are set before the init block
 * calls start().
 */
class SelectGameViewModel(
    private val destination: NavigationDestination,
    private val loadGames: LoadGamesUseCase,
    private val mapper: GamesListMapper,
    private val userManager: UserManager,
    private val navigator: EloNavigation,
    private val invitation: Invitation,
    private val gamePackageManager: GamePackageManager
) : Bloc<SelectGameViewModel.State, SelectGameViewModel.Event>(
    initialState = SelectGameViewModel.State.Loading
), ScreenViewModel {

    sealed class State {

        object Loading : State()

        /**
         * disabledGames holds game ids. searchResults is null until an OnSearchResults event sets
         * it.
         */
        data class SelectGame(
            val args: GameStartArgs,
            val actor: User,
            val sections: List<Section>,
            val searchResults: List<GameStartGame>? = null,
            val disabledGames: Set<String> = emptySet(),
            val eloPlusNeeded: Boolean = false,
            val player: User? = null,
            val bookmarkToReplace: GamePackage? = null,
            val invitationLink: InvitationLink? = null
        ) : State() {

            data class Section(
                val section: GameStartSection,
                val games: List<GameStartGame>,
                val badges: Map<String, GameBadge> = emptyMap()
            )

        }

    }

    sealed class Event {

        data class SearchTextChanged(val searchText: String) : Event()

        data class OnSearchResults(val searchResults: List<GameStartGame>?) : Event()

        data class GameClicked(val game: GameStartGame) : Event()

        /**
         * The callback maps the current state to a new one; returning null is allowed by its type.
         */
        data class UpdateState(override val callback: suspend (state: State) -> State?) : Event(), UpdateStateEvent<State>

        object InviteToApp : Event()

    }

    /**
     * Wraps a state callback in an Event, so updates from updateState and from the actor-user
     * watcher go through the same event queue.
     */
    override fun mapUpdateStateEvent(callback: suspend (state: State) -> State?) = Event.UpdateState(callback = callback)

    /**
     * Construction fails fast: missing args and args of another type both throw, so later code can
     * rely on a non-null GameStartArgs.
     */
    internal val args = destination.args?.let {
        it as? GameStartArgs
            ?: throw IllegalArgumentException("unable to cast args to GameStartArgs")
    } ?: throw IllegalArgumentException("no args provided")

    /**
     * Only CreateMatch and SelectGame carry a group key; every other variant yields null.
     */
    private val groupKey by lazy {
        when (val args = args) {
            is GameStartArgs.CreateMatch -> args.groupKey
            is GameStartArgs.SelectGame -> args.groupKey
            else -> null
        }
    }

    private val searchGames = SearchGamesUseCase(coroutineScope)

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            // Match offers are requested only for SelectGame with isMatchOffer set; every other
            // case passes false.
            val matchOffer = (args as? GameStartArgs.SelectGame)?.isMatchOffer ?: false
            val groupKey = groupKey
            val suggestions = when (val args = args) {
                is GameStartArgs.SelectFavoriteGame -> args.suggestions
                is GameStartArgs.CreateMatch -> args.suggestions
                else -> null
            }
            // When choosing a favorite game, only installed games are loaded.
            val sections = loadGames.invoke(
                sections = null,
                matchOffers = matchOffer,
                groupKey = groupKey,
                installedOnly = args is GameStartArgs.SelectFavoriteGame
            )
            val actorUser = userManager.actorUser()
            // The user id comes from the opponent, or from the args' own userId. A null id skips
            // the lookup, leaving player null.
            val player = when (val args = args) {
                is GameStartArgs.CreateMatch -> args.opponent?.userId
                is GameStartArgs.SelectFavoriteGame -> args.userId
                is GameStartArgs.SelectGame -> args.userId
            }?.let { userId ->
                userManager.userByUserId(userId)
            }
            // Bookmarked games are shown for CreateMatch only when withFavoriteGames is set, never
            // when choosing a favorite, and always otherwise.
            val withBookmarks = when (val args = args) {
                is GameStartArgs.CreateMatch -> args.withFavoriteGames
                is GameStartArgs.SelectFavoriteGame -> false
                else -> true
            }
            // Resolves the bookmark at args.index. With no bookmarks, or an index past the end
            // (index 3 with two bookmarks), it is null.
            val replaceBookmark = (args as? GameStartArgs.SelectFavoriteGame)?.let { args ->
                actorUser.gameBookmarks?.getOrNull(args.index)?.let { gameBookmark ->
                    gamePackageManager.gamePackage(gameBookmark.packageId)
                }
            }
            // A link is created only for a CreateMatch that is an invitation.
            val invitationLink = (args as? GameStartArgs.CreateMatch)?.let { args ->
                if (args.isInvitation) {
                    invitation.createUserLink(actorUser)
                } else null
            }
            val listSections = mapper.invoke(
                sections,
                actorUser,
                groupKey,
                player,
                suggestions,
                withBookmarks
            )
            // eloPlusNeeded: a non-premium user with 3 bookmarks and maxBookmarkCount 3 gets true,
            // since (3 ?: 0) >= 3. A premium user always gets false, and so does favorite
            // selection.
            updateState {
                State.SelectGame(
                    args = args,
                    actor = actorUser,
                    sections = listSections,
                    disabledGames = disabledGames(actorUser),
                    eloPlusNeeded = if (args is GameStartArgs.SelectFavoriteGame) false
                    else !actorUser.premium && (actorUser.gameBookmarks?.size ?: 0 >= actorUser.maxBookmarkCount),
                    player = player,
                    bookmarkToReplace = replaceBookmark,
                    invitationLink = invitationLink
                )
            }
            // The filter drops the exact instance used for the initial state. distinctUntilChanged
            // then compares only bookmarked ids. Its first value always passes, so a new instance
            // with unchanged bookmarks still rebuilds once.
            userManager.actorUser
                .filterNotNull()
                .filter { newActorUser ->
                    // skip the very instance the initial state was built from
                    newActorUser !== actorUser
                }
                .distinctUntilChanged { oldUser, newUser ->
                    oldUser.getBookmarkedGameIds() == newUser.getBookmarkedGameIds()
                }.collect { newActorUser ->
                    val newListSections = mapper.invoke(
                        sections,
                        newActorUser,
                        groupKey,
                        player,
                        suggestions,
                        withBookmarks
                    )
                    // The callback yields null unless the state is SelectGame. It keeps
                    // searchResults and the other fields, replacing only the sections and the
                    // disabled ids.
                    val updateEvent = mapUpdateStateEvent { state ->
                        (state as? State.SelectGame)?.let { selectGame ->
                            selectGame.copy(
                                sections = newListSections,
                                disabledGames = disabledGames(newActorUser)
                            )
                        }
                    } ?: throw IllegalArgumentException("no update state event defined")
                    // Queued as an event rather than applied here, so it is ordered with other
                    // events against the state current at that time.
                    add(updateEvent)
                }
        }

    }

    /**
     * When picking a favorite, already bookmarked games are marked disabled; every other mode
     * disables nothing.
     */
    private fun disabledGames(actorUser: User): Set<String> {
        return if (args is GameStartArgs.SelectFavoriteGame) {
            actorUser.getBookmarkedGameIds()
        } else emptySet()
    }

    /**
     * Only OnSearchResults emits a state; the other events work through side effects or by queuing
     * another event.
     */
    override fun CoroutineScope.mapEventToState(event: Event): Flow<State> {
        return when (event) {

            is Event.SearchTextChanged -> flow {
                // Events that arrive while the state is still Loading are dropped.
                val state = currentState as? State.SelectGame ?: return@flow
                // The search pool is every game in every section except promoted ones. A game
                // listed in two sections appears twice.
                val all = state.sections.flatMap { e ->
                    e.games
                }.filter { game ->
                    game.promotion == null
                }
                // Results come back through a callback and are queued as OnSearchResults, so this
                // flow itself emits nothing.
                searchGames.invoke(
                    searchText = event.searchText,
                    allGames = all
                ) { results ->
                    add(Event.OnSearchResults(results))
                }
            }

            is Event.OnSearchResults -> flow {
                val state = currentState as? State.SelectGame ?: return@flow
                // Replaces only the search results, leaving the sections untouched.
                emit(state.copy(searchResults = event.searchResults))
            }

            is Event.GameClicked -> flow {
                // Each variant maps to a profile mode. A CreateMatch that is an invitation becomes
                // Invite; otherwise it is PlayWith with the opponent's id and the pool-match flag.
                val mode = when (val args = args) {
                    is GameStartArgs.SelectFavoriteGame -> GameProfileArgs.Mode.ChangeFavoriteGame(
                        index = args.index,
                        type = args.type,
                        userId = args.userId
                    )

                    is GameStartArgs.SelectGame -> GameProfileArgs.Mode.SelectGame(
                        matchOffer = args.isMatchOffer,
                        userId = args.userId
                    )

                    is GameStartArgs.CreateMatch -> if (args.isInvitation) GameProfileArgs.Mode.Invite else GameProfileArgs.Mode.PlayWith(
                        userId = args.opponent?.userId,
                        isPoolMatch = args.withPoolMatches
                    )

                    else -> GameProfileArgs.Mode.PlayWith()
                }
                // Passing this screen's result destination lets the game profile report its result
                // to whoever opened the picker.
                navigator.navigate(
                    name = ScreenName.GameProfile,
                    args = GameProfileArgs(
                        gameId = event.game.gameId,
                        groupKey = groupKey,
                        mode = mode
                    ),
                    resultDestination = destination.result
                )
            }

            is Event.InviteToApp -> flow {
                // If no invitation link can be created, the event does nothing.
                val link = invitation.createInvitationLink(null, null, null) ?: return@flow
                navigator.navigate(
                    name = ScreenName.ShareInvitationLink,
                    args = ShareInvitationLinkArgs(
                        invitationLink = link
                    )
                )
            }

            else -> emptyFlow()

        }
    }

}
