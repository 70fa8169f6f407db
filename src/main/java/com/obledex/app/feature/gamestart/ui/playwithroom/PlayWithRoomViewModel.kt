/*
 * Loads the acting user and the requested game package once, at construction, decides whether a
 * match may be started, and exposes the outcome as a Loading, Error or Loaded state. Events go
 * through reduce, which looks up a reducer by the class of the current state. Only Loaded has a
 * reducer, so events that arrive during Loading or Error leave the state unchanged. CreateMatch
 * sets creatingMatch at once, and then a coroutine checks the limits. It either clears the flag
 * again or writes a Selected result and navigates back.
 */
package com.obledex.app.feature.gamestart.ui.playwithroom

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.billing.domain.models.jewelPrice
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.contentLanguageLocale
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.PlayWithRoomArgs
import com.obledex.app.core.domain.usecases.MatchCountLimitExceededUseCase
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.gamestart.domain.usecases.PlayWithRoomMatchStartableUseCase
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

internal class PlayWithRoomViewModel(
    val destination: NavigationDestination,
    private val userManager: UserManager,
    private val matchStartable: PlayWithRoomMatchStartableUseCase,
    private val gamePackageRepository: GamePackageRepository,
    private val navigator: EloNavigation,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val matchCountLimitExceeded: MatchCountLimitExceededUseCase,
) : AbstractStateReducerFlowViewModel<PlayWithRoomViewModel.State, PlayWithRoomViewModel.Event>(
    initialState = PlayWithRoomViewModel.State.Loading
) {
    /**
     * A missing args value fails in requireNotNull and an args value of another type throws, so
     * either case stops construction with IllegalArgumentException.
     */
    val args =
        requireNotNull(destination.args) { "no args provided" }
            .run {
                this as? PlayWithRoomArgs
                    ?: throw IllegalArgumentException(
                        "unable to cast args to ${PlayWithRoomArgs::class.java.simpleName}"
                    )
            }

    init {
        coroutineScope.launch {
            try {
                val actorUser = userManager.actorUser()
                // requireNotNull throws when the repository has no package for the id, and the
                // catch below turns that into State.Error.
                val gamePackage = requireNotNull(gamePackageRepository.gamePackage(args.gameId))
                val contentLanguage = gamePackage.contentLanguageLocale(actorLanguages = actorUser.languages)

                // In selectOnly mode the startability use case is skipped: startable is forced to
                // true, hasActiveMatchOffer to false, and cost stays null.
                val loaded = if (args.selectOnly) {
                    State.Loaded(
                        actor = actorUser,
                        gamePackage = gamePackage,
                        startable = true,
                        hasActiveMatchOffer = false,
                        contentLanguage = contentLanguage,
                        selectOnly = true,
                    )
                } else {
                    val matchStartableResult = matchStartable(
                        actorUser = actorUser,
                        gamePackage = gamePackage,
                        groupKey = args.groupKey,
                    )
                    State.Loaded(
                        actor = actorUser,
                        gamePackage = gamePackage,
                        startable = matchStartableResult.startable,
                        hasActiveMatchOffer = matchStartableResult.hasActiveMatchOffer,
                        cost = matchStartableResult.cost,
                        contentLanguage = contentLanguage,
                    )
                }
                updateState {
                    loaded
                }
            } catch (e: Throwable) {
                // Any failure from the user, package or startability lookup ends here, and nothing
                // in this class leaves Error afterwards.
                updateState {
                    State.Error
                }
            }
        }
    }

    /**
     * Keys are the substate classes that reduce looks up with state::class, so a substate must be
     * registered here to react to events.
     */
    private val substateReduceMap = mapOf(
        reducer<State.Loaded> { state, event -> state.reduceLoaded(event) },
    )

    /**
     * The unchecked cast holds because reduce calls a function only for a state whose class is
     * exactly T.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : State> reducer(
        noinline function: (T, Event) -> State,
    ): Pair<KClass<*>, (State, Event) -> State> =
        T::class to function as (State, Event) -> State

    override fun reduce(state: State, event: Event): State {
        // Unregistered states, here Loading and Error, are returned as they are, so their events
        // are dropped.
        return substateReduceMap[state::class]?.invoke(state, event) ?: state
    }

    private fun State.Loaded.reduceLoaded(event: Event): State {
        return when (event) {
            is Event.ChangeLanguage -> copy(contentLanguage = event.language)
            is Event.CreateMatch -> {
                // This guards against a double tap: the first CreateMatch returns a copy with
                // creatingMatch true, so a second one while the coroutine runs falls to the else
                // branch.
                if (creatingMatch.not() && startable) {
                    coroutineScope.launch {
                        // The coroutine reads the Loaded instance that received the event. price
                        // is null for Cost.Free or for no cost, and then the holding check is
                        // skipped.
                        val cost = price
                        val hasLimitation = if (args.selectOnly) {
                            false
                        } else {
                            // Only an explicit false from the holding check counts as
                            // insufficient. Exceeding the match-count limit blocks on its own.
                            matchCountLimitExceeded() || (cost != null && checkSufficientHoldingAmount(cost) == false)
                        }
                        if (hasLimitation) {
                            // This is the only place that clears creatingMatch, so the button can
                            // be pressed again after a blocked attempt.
                            updateStateOf<State.Loaded> { copy(creatingMatch = false) }
                            return@launch
                        }
                        val result = destination.result
                        // Without a result holder the screen only goes back to its host and
                        // reports no selection.
                        if (result == null) {
                            navigator.goBack(destination.host)
                        } else {
                            // The selection carries no challenge and no players. Its jewel price
                            // comes from the cost held when the event arrived.
                            result.value = GameStartResult.Selected(
                                gameId = args.gameId,
                                contentLanguage = contentLanguage,
                                challengeId = null,
                                players = emptyList(),
                                jewelPrice = this@reduceLoaded.cost?.price?.jewelPrice,
                            )
                            // A destination in the args is popped back to with inclusive false, so
                            // that destination itself stays on the stack.
                            val dest = args.destination
                            if (dest != null) {
                                navigator.navigatorController.goBack(
                                    dest,
                                    inclusive = false,
                                )
                            } else {
                                navigator.goBack(destination.host)
                            }
                        }
                    }
                    copy(creatingMatch = true)
                } else {
                    this
                }
            }
        }
    }

    sealed class State {
        object Loading : State()
        object Error : State()
        data class Loaded(
            val actor: User,
            val gamePackage: GamePackage,
            val startable: Boolean,
            val hasActiveMatchOffer: Boolean,
            val cost: Cost? = null,
            val contentLanguage: String? = null,
            val creatingMatch: Boolean = false,
            val selectOnly: Boolean = false,
        ) : State() {
            /**
             * price and badge are computed from the constructor's cost, and at most one of them is
             * non-null.
             */
            val price: AssetPrice? = (cost as? Cost.Price)?.price
            val badge: FreeOfCostBadge? = (cost as? Cost.Free)?.badge
            /**
             * Null when the actor has no bookmarks or none matches this package id, and evaluated
             * only on first access.
             */
            val bookmark: GameBookmark? by lazy { actor.gameBookmarks?.find { it.packageId == gamePackage.id } }
            /**
             * Mirrors startable only, so it stays true while creatingMatch is set.
             */
            val isButtonEnabled = startable
        }
    }

    sealed class Event {
        data class ChangeLanguage(val language: String) : Event()
        object CreateMatch : Event()
    }
}
