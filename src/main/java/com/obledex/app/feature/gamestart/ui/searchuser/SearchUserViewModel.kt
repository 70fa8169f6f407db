/*
 * Runs a screen that searches for users to start a game with and creates a match with the one
 * picked. Navigation args are read and checked when the object is built. onStart loads the game
 * package and the acting user into a Loaded state, or goes back if there is no package. Search
 * text sets isSearching at once and runs the query under the SearchJob name after a short pause.
 * PlayWith marks the chosen player as creatingMatch, then either clears the mark on failure or
 * publishes the match result and opens the card stack.
 */
package com.obledex.app.feature.gamestart.ui.searchuser

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.user.SearchUsersUseCase
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.GameStartSearchUserArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.domain.usecases.PlayWithUseCase
import com.obledex.app.feature.gamestart.ui.mappers.UserToPlayerMapper
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

class SearchUserViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val gamePackageManager: GamePackageManager,
    private val searchUsersUseCase: SearchUsersUseCase,
    private val userToPlayerMapper: UserToPlayerMapper,
    private val navigator: EloNavigation,
    private val playWith: PlayWithUseCase,
) : Bloc<SearchUserViewModel.State, SearchUserViewModel.Event>(SearchUserViewModel.State.Loading), ScreenViewModel {

    sealed class Event {
        data class SearchTextChanged(val searchText: String): Event()
        data class PlayWith(val player: GameStartPlayer.User): Event()
        /**
         * Carries a function from the current state to the next; background work adds it so
         * results are applied to whatever state holds at that moment, not to an older snapshot.
         */
        data class UpdateState(override val callback: suspend (State?) -> State?): Event(),
            UpdateStateEvent<State>
    }

    sealed class State {
        object Loading : State()
        /**
         * isSearching is true while a query is pending; a non-null creatingMatch means a match
         * request is in flight and blocks further PlayWith events.
         */
        data class Loaded(
            val actor: User,
            val gamePackage: GamePackage,
            val isSearching: Boolean = false,
            val players: List<GameStartPlayer.User> = listOf(),
            val creatingMatch: GameStartPlayer.User? = null,
        ) : State()
    }

    private enum class JobName {
        SearchJob
    }

    private val logger: Logger = EloLogger(LogLevel.Info)

    /**
     * Construction throws IllegalArgumentException if args are missing or of another type.
     */
    private val args: GameStartSearchUserArgs = (destination.args
        ?: throw IllegalArgumentException("no args provided")).let {
        it as? GameStartSearchUserArgs
            ?: throw IllegalArgumentException("unable to cast args to GameStartSearchUserArgs")
    }

    init {
        start()
    }

    private val jobs = Jobs<JobName>(coroutineScope)

    override fun onStart() {
        coroutineScope.launch {
            // With no package for the game id the screen navigates back and the state stays
            // Loading.
            val gp = (gamePackageManager.gamePackage(args.gameId)) ?: run {
                navigator.goBack(destination = destination)
                return@launch
            }
            val user = actorManager.actorUser()
            updateState {
                State.Loaded(
                    actor = user,
                    gamePackage = gp,
                )
            }
        }
    }

    override fun CoroutineScope.mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.SearchTextChanged -> flow {
            // Events that arrive before loading finishes are dropped without emitting anything.
            val loaded = this@SearchUserViewModel.currentState as? State.Loaded ?: return@flow
            emit(loaded.copy(isSearching = true))
            // Actor and game package come from the snapshot taken above; the result goes through
            // UpdateState, which leaves the state unchanged unless it is still Loaded.
            jobs.launch(JobName.SearchJob) {
                logger.debug { "search.1 ${event.searchText}" }
                // short pause before querying
                delay(150.milliseconds)
                logger.debug { "search.2" }
                val userResult = searchUsersUseCase(loaded.actor.userId, event.searchText)
                logger.debug { "search.3" }
                val players = userToPlayerMapper(loaded.actor, loaded.gamePackage, args.groupKey, userResult)
                logger.debug { "search.4" }
                add(Event.UpdateState { (it as? State.Loaded)?.copy(isSearching = false, players = players) })
            }
        }
        is Event.PlayWith -> flow {
            val loaded = this@SearchUserViewModel.currentState as? State.Loaded ?: return@flow
            // Ignores repeat taps while a match is already being created.
            if (loaded.creatingMatch != null) {
                return@flow
            }
            emit(loaded.copy(creatingMatch = event.player))
            // Launched in the plain scope rather than in jobs, so it is not grouped with the
            // search work.
            coroutineScope.launch {
                val ctx = playWith(loaded.actor.userId, event.player, args.groupKey, args.gameId, args.contentLanguage)
                // A null context means no match was made; clearing creatingMatch lets the user try
                // again.
                if (ctx == null) {
                    add(Event.UpdateState {
                        (it as? State.Loaded)?.copy(
                            creatingMatch = null
                        )
                    })
                    return@launch
                }
                // The result is set before navigating; if the destination has no result holder,
                // nothing is published but navigation still happens.
                destination.result?.value = GameStartResult.MatchCreated(ctx)
                navigator.navigate(ScreenName.CardStack)
            }
        }
        else -> emptyFlow()
    }

    /**
     * Lets the Bloc base wrap a state callback in this screen's own event type.
     */
    override fun mapUpdateStateEvent(callback: suspend (State?) -> State?): Event = Event.UpdateState(
        callback
    )
}
