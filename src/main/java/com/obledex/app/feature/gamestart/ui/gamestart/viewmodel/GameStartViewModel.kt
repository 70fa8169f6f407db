/*
 * Runs the game-selection screen, whose behaviour depends on which GameStartArgs variant the
 * navigation destination carries. onStart loads the non-puzzle games available at the current
 * time, groups them into sections with GamesListMapper and publishes a single SelectGame state. It
 * then keeps those sections and the disabled set in step with later changes to the actor's
 * bookmarks. Search text, search results, game clicks and the invite action arrive as events. Each
 * of these reads the current SelectGame state or the args and either emits a copied state or
 * navigates to a screen chosen by the args variant.
 */
package com.obledex.app.feature.gamestart.ui.gamestart.viewmodel

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.isAvailable
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.FavorGameArgs
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.InviteWithGameArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.PlayWithRoomArgs
import com.obledex.app.core.components.navigator.PlayWithUserArgs
import com.obledex.app.core.components.navigator.ShareInvitationLinkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.gamestart.domain.models.GameBadge
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.domain.models.GameStartSection
import com.obledex.app.feature.gamestart.domain.usecases.LoadGamesUseCase
import com.obledex.app.feature.gamestart.domain.usecases.SearchGamesUseCase
import com.obledex.app.feature.gamestart.ui.mappers.GamesListMapper

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Starts in Loading and only leaves it once the coroutine in onStart has loaded games and users.
 */
class GameStartViewModel(
    private val destination: NavigationDestination,
    private val loadGames: LoadGamesUseCase,
    private val mapper: GamesListMapper,
    private val userManager: UserManager,
    private val navigator: EloNavigation,
    private val invitation: Invitation,
    private val gamePackageManager: GamePackageRepository,
    private val scoringManager: ScoringManager,
    private val challengeManager: ChallengeManager
) : Bloc<GameStartViewModel.State, GameStartViewModel.Event>(GameStartViewModel.State.Loading), ScreenViewModel {

    /**
     * Events that need screen data check for SelectGame first, so they emit nothing while the
     * state is still Loading.
     */
    sealed class State {

        object Loading : State()

        /**
         * disabledGames holds game ids and stays empty unless the screen picks a favourite game.
         * searchResults stays null until a search reports results, and a null result clears it
         * again.
         */
        data class SelectGame(
            val args: GameStartArgs,
            val actor: User,
            val sections: List<Section>,
            val searchResults: List<GameStartGame>? = null,
            val disabledGames: Set<String> = emptySet(),
            val player: User? = null,
            val bookmarkToReplace: GamePackage? = null,
            val invitationLink: InvitationLink? = null,
            val searchText: String = "",
        ) : State() {

            data class Section(
                val section: GameStartSection,
                val games: List<GameStartGame>,
                val badges: Map<String, GameBadge> = emptyMap()
            )
        }
    }

    sealed class Event {

        data class UpdateState(override val callback: suspend (State) -> State?) :
            Event(), UpdateStateEvent<State>

        data class SearchTextChanged(val searchText: String) : Event()

        data class OnSearchResults(val searchResults: List<GameStartGame>?) : Event()

        data class GameClicked(val game: GameStartGame) : Event()

        object InviteToApp : Event()
    }

    /**
     * onStart also calls this directly to wrap the state copy it pushes whenever bookmarks change.
     */
    override fun mapUpdateStateEvent(callback: suspend (State) -> State?) =
        Event.UpdateState(callback)

    /**
     * Validated during construction, so a missing or mistyped argument throws
     * IllegalArgumentException before the view model exists.
     */
    private val args: GameStartArgs = requireNotNull(destination.args) {
        "no args provided"
    }.let {
        require(it is GameStartArgs) { "unable to cast args to ${GameStartArgs::class.java.simpleName}" }
        it
    }

    /**
     * Built from the Bloc's coroutineScope, so searches started through it live as long as that
     * scope.
     */
    private val searchGames = SearchGamesUseCase(coroutineScope)

    /**
     * Only CreateMatch and PlayWithRoom carry a group key; every other variant yields null.
     */
    private val groupKey by lazy {
        when (val a = args) {
            is GameStartArgs.CreateMatch -> a.groupKey
            is GameStartArgs.PlayWithRoom -> a.groupKey
            else -> null
        }
    }
    val isInvitation = args is GameStartArgs.Invite

    /**
     * Property initializers run top to bottom, so start() must stay below args and searchGames,
     * which onStart and the events rely on.
     */
    init {
        start()
    }

    override fun onStart() {
        // init data
        coroutineScope.launch {
            // Read once at start; later changes to the played count do not rebuild the sections.
            val totalPlayedCount = scoringManager.totalPlayedCount.value

            val key = groupKey

            val suggestions = when (val a = args) {
                is GameStartArgs.SelectFavoriteGame -> a.suggestions
                is GameStartArgs.CreateMatch -> a.suggestions
                else -> null
            }

            // The time is captured once, so availability is judged as of screen start and not
            // re-evaluated.
            val week = challengeManager.gameOfTheWeek()
            val currentTime = EloClock.currentTimeMillis()
            // The filter drops any package tagged PuzzleOnly and any that isAvailable rejects at
            // that captured time.
            val games = loadGames(totalPlayedCount, key, week) {
                GameCategory.PuzzleOnly !in it.tags && it.isAvailable(currentTime)
            }

            val actor = userManager.actorUser()

            // A player is looked up only when playing with a specific user; otherwise it is null.
            val player = (args as? GameStartArgs.PlayWithUser)?.userId?.let {
                userManager.userByUserId(it)
            }
            // The default is true for every variant except CreateMatch, which carries its own
            // flag.
            val withFavoriteGames = (args as? GameStartArgs.CreateMatch)?.withFavoriteGames ?: true

            // getOrNull means a null bookmark list or an out-of-range index gives no bookmark to
            // replace, rather than an exception.
            val bookmarkToReplace =
                (args as? GameStartArgs.SelectFavoriteGame)
                    ?.run { actor.gameBookmarks?.getOrNull(index) }
                    ?.run { gamePackageManager.gamePackage(packageId) }

            val invitationLink =
                (args as? GameStartArgs.Invite)?.let { invitation.createUserLink(actor) }
            // This first build passes totalPlayedCount; the rebuild on bookmark changes below
            // calls the mapper without it.
            val sections = mapper(
                games,
                actor,
                key,
                player,
                suggestions,
                withFavoriteGames,
                totalPlayedCount
            )
            val disabledGames = actor.disabledGames(games)
            updateState {
                State.SelectGame(
                    args = args,
                    actor = actor,
                    sections = sections,
                    disabledGames = disabledGames,
                    player = player,
                    bookmarkToReplace = bookmarkToReplace,
                    invitationLink = invitationLink
                )
            }

            // Keeps observing the actor after the first state. The identity check skips the exact
            // object already used above. distinctUntilChanged only compares consecutive emissions,
            // so the first different object still triggers a rebuild even when its bookmarks
            // match. collect suspends for the life of the scope.
            userManager.actorUser
                .filterNotNull()
                .filter { it !== actor }
                .distinctUntilChanged { u1, u2 -> u1.bookmarkedGameIds == u2.bookmarkedGameIds }
                .collect { user ->
                    val allSections = mapper(games, user, key, player, suggestions, withFavoriteGames)
                    // The callback copies only a SelectGame state and returns null for any other
                    // state.
                    add(
                        mapUpdateStateEvent {
                            (it as? State.SelectGame)?.copy(
                                sections = allSections,
                                disabledGames = user.disabledGames(games)
                            )
                        } ?: throw IllegalArgumentException("no update state event defined")
                    )
                }


        }
    }

    /**
     * When picking a favourite game, this combines the games the user has already bookmarked with
     * the games that are in preview now. For example, bookmarks {a, b} and preview game c give {a,
     * b, c}. For every other variant nothing is disabled.
     */
    private fun User.disabledGames(games: List<GameStartGame>): Set<String> =
        when (args) {
            is GameStartArgs.SelectFavoriteGame -> {
                val currentTime = EloClock.currentTimeMillis()
                val bookmarks = this.bookmarkedGameIds
                val previewGames = games.mapNotNull { if (it.gamePackage.isPreview(currentTime)) it.gameId else null }
                bookmarks + previewGames
            }
            else -> emptySet()
        }

    /**
     * Each handled event gets its own flow. UpdateState reaches the else branch and gets the empty
     * flow at the end.
     */
    override fun mapEventToState(event: Event): Flow<State> {
        when (event) {
            is Event.SearchTextChanged -> return flow {
                // The state is read when the flow is collected; during Loading the search text is
                // dropped.
                val currentState = currentState as? State.SelectGame
                    ?: return@flow
                // The text is emitted before the search runs, so the field updates even while
                // results are pending.
                emit(currentState.copy(searchText = event.searchText))
                val query = event.searchText
                // All sections are flattened, so a game listed in several sections is searched
                // once per section.
                val allGames = currentState.sections.map { it.games }.flatten()
                // Results come back through a callback as a new event. They are applied to
                // whatever state exists then, not to this snapshot.
                searchGames(searchTerm = query, games = allGames) {
                    add(Event.OnSearchResults(it))
                }
            }

            is Event.OnSearchResults -> return flow {
                val currentState = currentState as? State.SelectGame ?: return@flow
                emit(currentState.copy(searchResults = event.searchResults))
            }

            is Event.GameClicked -> return flow {
                // The args variant decides the next screen. Each branch forwards
                // destination.result so the chosen screen can report back to whoever opened this
                // one.
                when (val a = args) {
                    is GameStartArgs.SelectFavoriteGame ->
                        navigator.navigate(
                            ScreenName.FavorGame,
                            FavorGameArgs(
                                gameId = event.game.gameId,
                                index = a.index,
                                type = a.type
                            ),
                            destination.result
                        )

                    is GameStartArgs.PlayWithUser ->
                        navigator.navigate(
                            ScreenName.PlayWithUser,
                            PlayWithUserArgs(
                                userId = a.userId,
                                gameId = event.game.gameId
                            ),
                            destination.result
                        )

                    is GameStartArgs.PlayWithRoom ->
                        navigator.navigate(
                            ScreenName.PlayWithRoom,
                            PlayWithRoomArgs(
                                groupKey = a.groupKey,
                                gameId = event.game.gameId,
                                selectOnly = a.selectOnly,
                                destination = a.destination
                            ),
                            destination.result
                        )

                    is GameStartArgs.Invite ->
                        navigator.navigate(
                            ScreenName.InviteWithGame,
                            InviteWithGameArgs(gameId = event.game.gameId),
                            destination.result
                        )

                    is GameStartArgs.CreateMatch ->
                        navigator.navigate(
                            ScreenName.GameProfile,
                            GameProfileArgs(
                                gameId = event.game.gameId,
                                groupKey = groupKey,
                                withPoolMatches = a.withPoolMatches
                            ),
                            destination.result
                        )
                }
            }

            Event.InviteToApp -> {
                return flow {
                    // No inviter, game or extra data is passed. If no link can be created, the
                    // flow ends without navigating.
                    val link = invitation.createInvitationLink(null, null, null)
                        ?: return@flow
                    navigator.navigate(
                        ScreenName.ShareInvitationLink,
                        ShareInvitationLinkArgs(invitationLink = link)
                    )
                }
            }

            else -> {}
        }

        // Any event not returned above, such as UpdateState, produces no state here.
        return emptyFlow()
    }
}
