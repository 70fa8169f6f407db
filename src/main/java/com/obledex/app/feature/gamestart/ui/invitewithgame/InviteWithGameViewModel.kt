/*
 * Backs the screen that invites players into a chosen game. On creation it loads the acting user
 * and the game package named by args.gameId, asks the startable use case whether the game can
 * start and at what cost, and moves from Loading to Loaded, or to Error on any failure. Events are
 * routed by the current state's class, so only Loaded reacts to them. CreateMatch sets
 * creatingMatch, creates a match offer in the background, then either clears the flag on a null
 * offer or publishes the result and shows the match.
 */
package com.obledex.app.feature.gamestart.ui.invitewithgame

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.billing.domain.models.badge
import com.obledex.app.billing.domain.models.price
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.contentLanguageLocale
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.InviteWithGameArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.gamestart.domain.usecases.CreateMatchOfferUseCase
import com.obledex.app.feature.gamestart.domain.usecases.InviteWithGameStartableUseCase
import com.obledex.app.feature.gamestart.domain.usecases.ShowMatchUseCase
import kotlin.reflect.KClass
import kotlinx.coroutines.launch

class InviteWithGameViewModel(
    val destination: NavigationDestination,
    private val userManager: UserManager,
    private val createMatchOffer: CreateMatchOfferUseCase,
    private val gamePackageRepository: GamePackageRepository,
    private val startable: InviteWithGameStartableUseCase,
    private val showMatch: ShowMatchUseCase,
) : AbstractStateReducerFlowViewModel<InviteWithGameViewModel.State, InviteWithGameViewModel.Event>(
    initialState = State.Loading,
) {
    /**
     * Both events change anything only while the state is Loaded; in Loading or Error they leave
     * the state as it is.
     */
    sealed class Event {
        object CreateMatch : Event()
        data class ChangeLanguage(val language: String) : Event()
    }

    sealed class State {
        object Loading : State()

        object Error : State()

        /**
         * startable and cost come from the startable use case, and creatingMatch blocks a second
         * CreateMatch while one is pending.
         */
        data class Loaded(
            val actor: User,
            val gamePackage: GamePackage,
            val startable: Boolean,
            val cost: Cost?,
            val contentLanguage: String? = null,
            val creatingMatch: Boolean = false,
        ) : State() {
            /**
             * price and badge are read once, when the state is built; both are null when cost is
             * null.
             */
            val price: AssetPrice? = cost?.price
            val badge: FreeOfCostBadge? = cost?.badge
            /**
             * Holds the actor's first bookmark whose packageId matches this package, or null when
             * the actor has no bookmarks or none match.
             */
            val bookmark: GameBookmark? by lazy {
                actor.gameBookmarks?.firstOrNull { it.packageId == gamePackage.id }
            }
            val isButtonEnabled = startable
        }
    }

    /**
     * Throws IllegalArgumentException while the view model is being built if the args are missing
     * or of another type.
     */
    val args: InviteWithGameArgs = run {
        val rawArgs = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(rawArgs as? InviteWithGameArgs) {
            "unable to cast args to ${InviteWithGameArgs::class.java.simpleName}"
        }
    }

    init {
        coroutineScope.launch {
            try {
                val actor = userManager.actorUser()
                // A missing package throws here, and the catch below turns that into Error.
                val gamePackage = requireNotNull(gamePackageRepository.gamePackage(args.gameId))
                val result = startable(actor, gamePackage)
                // Picked from the actor's languages and possibly null; a later ChangeLanguage
                // event replaces it.
                val contentLanguage = gamePackage.contentLanguageLocale(actor.languages)
                updateState {
                    State.Loaded(
                        actor = actor,
                        gamePackage = gamePackage,
                        startable = result.startable,
                        cost = result.cost,
                        contentLanguage = contentLanguage,
                    )
                }
            } catch (ex: Throwable) {
                // Any failure in loading the user, the package or the startable check ends in
                // Error, and nothing here retries.
                updateState { State.Error }
            }
        }
    }

    override fun reduce(state: State, event: Event): State {
        // Looks the reducer up by the state's runtime class; Loading and Error have no entry, so
        // the current state is returned unchanged.
        return substateReduceMap[state::class]?.invoke(state, event) ?: state
    }

    private val substateReduceMap = mapOf(
        reducer<State.Loaded>(this::reduceLoaded),
    )

    private fun reduceLoaded(state: State.Loaded, event: Event): State =
        when (event) {
            is Event.ChangeLanguage -> state.copy(
                contentLanguage = event.language,
            )
            is Event.CreateMatch ->
                when {
                    // A repeated tap while an offer is being created returns the same state, so
                    // only one offer is requested at a time.
                    state.creatingMatch -> state
                    else -> run {
                        // The coroutine reads this state snapshot, so a language change made after
                        // the tap does not reach the offer.
                        coroutineScope.launch {
                            val matchContext = createMatchOffer(
                                gameId = args.gameId,
                                groupKey = null,
                                minPlayerCount = state.gamePackage.minPlayerCount,
                                maxPlayerCount = state.gamePackage.maxPlayerCount,
                                contentLanguage = state.contentLanguage,
                            )
                            when (matchContext) {
                                // A null offer clears the flag so the user can try again; on
                                // success the flag stays true.
                                null -> updateStateOf<State.Loaded> { copy(creatingMatch = false) }
                                else -> {
                                    // The result holder is optional; when present it receives
                                    // MatchCreated before the match is shown.
                                    destination.result?.let { result ->
                                        result.value = GameStartResult.MatchCreated(matchContext)
                                    }
                                    showMatch(
                                        matchContext = matchContext,
                                        destination = destination,
                                    )
                                }
                            }
                        }
                        // Returned at once, before the coroutine finishes, so the pending creation
                        // shows in the state right away.
                        state.copy(creatingMatch = true)
                    }
                }
        }

    // Pairs a substate class with its reducer, widened to the common State type
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : State> reducer(
        noinline reduce: (T, Event) -> State,
    ): Pair<KClass<*>, (State, Event) -> State> =
        T::class to reduce as ((State, Event) -> State)
}
