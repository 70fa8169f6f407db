/*
 * Drives the screen for starting a match with one chosen user. On creation it loads the acting
 * user, the target user and the game package named in the navigation args. It then asks the
 * startable use case whether a match can begin and publishes a Loaded state, or Error if any step
 * throws. Events pass through reduce, which picks a reducer by the current state's class, so they
 * only take effect once the screen is Loaded. CreateMatch marks the state as creating and launches
 * the start call in the background; the outcome either clears that flag or hands the match to the
 * destination and shows it.
 */
package com.obledex.app.feature.gamestart.ui.playwithuser

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.billing.domain.models.badge
import com.obledex.app.billing.domain.models.jewelPrice
import com.obledex.app.billing.domain.models.price
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.domain.usecases.StartMatchUseCase
import com.obledex.app.core.business.game.isGameAvailable
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.contentLanguageLocale
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.PlayWithUserArgs
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.gamestart.domain.usecases.PlayWithUserMatchStartableUseCase
import com.obledex.app.feature.gamestart.domain.usecases.ShowMatchUseCase
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

class PlayWithUserViewModel(
    val destination: NavigationDestination,
    private val userManager: UserManager,
    private val matchStartable: PlayWithUserMatchStartableUseCase,
    private val gamePackageRepository: GamePackageRepository,
    private val startMatch: StartMatchUseCase,
    private val showMatch: ShowMatchUseCase,
) : AbstractStateReducerFlowViewModel<PlayWithUserViewModel.State, PlayWithUserViewModel.Event>(
    PlayWithUserViewModel.State.Loading
) {

    /**
     * Runs as a property initializer before the init block, so a missing or wrongly typed argument
     * fails construction itself rather than producing the Error state.
     */
    val args: PlayWithUserArgs = requireNotNull(
        requireNotNull(destination.args) { "no args provided" } as? PlayWithUserArgs
    ) { "unable to cast args to ${PlayWithUserArgs::class.java.simpleName}" }
    val logger: Logger = EloLogger()

    init {
        coroutineScope.launch {
            try {
                val actor = userManager.actorUser()
                // requireNotNull throws when the user or package lookup returns null; the catch
                // below turns that into Error.
                val user = requireNotNull(userManager.userByUserId(args.userId))
                val gamePackage = requireNotNull(gamePackageRepository.gamePackage(args.gameId))
                val result = matchStartable(actor, user, gamePackage)
                val contentLanguage = gamePackage.contentLanguageLocale(actor.languages)
                updateState {
                    State.Loaded(
                        actor,
                        gamePackage,
                        user,
                        result.startable,
                        result.matchStartable.isGameAvailable,
                        result.hasActiveMatch,
                        result.cost,
                        contentLanguage,
                        result.activeMatches.size
                    )
                }
            } catch (e: Throwable) {
                // Any Throwable from the lookups or the use case lands here, so Loading always
                // ends in either Loaded or Error.
                updateState { State.Error }
            }
        }
    }

    sealed class State {
        data object Loading : State()
        data object Error : State()
        data class Loaded(
            val actor: User,
            val gamePackage: GamePackage,
            val user: User,
            val startable: Boolean,
            val available: Boolean,
            val hasActiveMatch: Boolean,
            val cost: Cost? = null,
            val contentLanguage: String? = null,
            val activeMatchCount: Int = 0,
            val creatingMatch: Boolean = false,
        ) : State() {
            /**
             * Both price and badge are null whenever cost is null, which is the constructor
             * default.
             */
            val price: AssetPrice? = cost?.price
            val badge: FreeOfCostBadge? = cost?.badge
            /**
             * Computed on first read and then cached; null when the actor has no bookmarks or none
             * matches this package id.
             */
            val bookmark: GameBookmark? by lazy {
                actor.gameBookmarks?.find { it.packageId == gamePackage.id }
            }
            val isButtonEnabled = startable
        }
    }

    sealed class Event {
        object CreateMatch : Event()
        data class ChangeLanguage(val language: String) : Event()
    }

    /**
     * Has exactly one entry, keyed by State.Loaded::class.
     */
    private val substateReduceMap: Map<KClass<*>, (State, Event) -> State?> = mapOf(
        reducer(this::reducePlayWithUser)
    )

    // Keyed by T's class, so the reducer is only ever invoked with a T.
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : State> reducer(
        noinline function: (T, Event) -> State
    ): Pair<KClass<*>, (State, Event) -> State> =
        Pair(T::class, function as (State, Event) -> State)

    /**
     * Loading and Error have no entry, so in those states every event returns the state unchanged.
     */
    override fun reduce(state: State, event: Event): State =
        substateReduceMap[state::class]?.invoke(state, event) ?: state

    private fun reducePlayWithUser(state: State.Loaded, event: Event): State = when (event) {
        is Event.ChangeLanguage -> {
            // Only affects the language passed to the next match creation.
            state.copy(contentLanguage = event.language)
        }

        Event.CreateMatch -> {
            // Prevents a second start while one is in flight. For example, with two quick taps the
            // first returns creatingMatch = true, so the second sees the flag and returns the
            // state as is.
            if (!state.creatingMatch && state.startable) {
                coroutineScope.launch {
                    val context = startMatch(
                        state.actor,
                        listOf(RemoteMatchApi.CreateMatchPlayer.user(args.userId)),
                        args.gameId,
                        contentLanguage = state.contentLanguage,
                        jewelPrice = state.cost?.price?.jewelPrice
                    )
                    if (context == null) {
                        // Copies the current state rather than the captured one, so a language
                        // change made during creation is kept.
                        updateState { (it as? State.Loaded)?.copy(creatingMatch = false) }
                    } else {
                        // Sets the result before showing the match. On this path creatingMatch
                        // stays true, so further CreateMatch events are ignored.
                        destination.result?.value = GameStartResult.MatchCreated(context)
                        showMatch(context, destination = destination)
                    }
                }
                // Returned at once, while the launched coroutine finishes later and reports back
                // through updateState.
                state.copy(creatingMatch = true)
            } else {
                state
            }
        }
    }
}
