/*
 * Runs the screen for buying a tournament's "on fire" option. It looks up the tournament by the id
 * in the navigation args, reads its on-fire price and the current actor, and shows Loading, then
 * Loaded or Error. Close and ReportError both leave the screen. Buy checks the holdings, asks the
 * repository to make the purchase and goes back when it succeeds. The busy flag in Loaded starts
 * true and is cleared only when onStart finishes loading, so Buy is ignored until then.
 */
package com.obledex.app.feature.tournament.ui.buyonfire

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.TournamentBuyOnFireArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.price
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Takes Loading as its first state and also acts as a ScreenViewModel.
 */
class BuyOnFireViewModel(
    private val destination: NavigationDestination,
    private val navigator: EloNavigation,
    private val tournamentRepository: TournamentRepository,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val eloScreens: EloScreens,
    private val actorManager: ActorManager,
) : Bloc<BuyOnFireViewModel.State, BuyOnFireViewModel.Event>(BuyOnFireViewModel.State.Loading),
    ScreenViewModel {

    sealed class Event {
        object Close : Event()
        object ReportError : Event()
        object Buy : Event()

        data class UpdateState(
            override val callback: suspend (State) -> State?,
        ) : Event(), UpdateStateEvent<State>
    }

    sealed class State {
        object Loading : State()
        object Error : State()

        /**
         * busy defaults to true, so a Loaded built without arguments also blocks Buy until it is
         * explicitly set to false.
         */
        data class Loaded(
            val actor: User,
            val busy: Boolean = true,
            val price: AssetPrice? = null,
        ) : State()
    }

    /**
     * Construction fails with IllegalArgumentException if the destination has no args or if they
     * are not TournamentBuyOnFireArgs.
     */
    private val args: TournamentBuyOnFireArgs = requireNotNull(destination.args) { "no args provided" }.let {
        requireNotNull(it as? TournamentBuyOnFireArgs) {
            "unable to cast args to ${TournamentBuyOnFireArgs::class.java.simpleName}"
        }
    }

    private val logger: Logger = EloLogger()

    /**
     * This block comes after args and logger, so both are set when start is called from the
     * constructor.
     */
    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            // A tournament that is missing or not Regular is treated the same way and ends in
            // Error.
            val tournament = tournamentRepository.getTournament(args.tournamentId) as? Tournament.Regular

            if (tournament == null) {
                updateState { State.Error }
                return@launch
            }

            // A tournament whose on-fire price yields null also ends in Error, so a Loaded state
            // built here always has a price.
            val price = tournament.onFirePrice.price() ?: run {
                updateState { State.Error }
                return@launch
            }

            val actor = actorManager.actorUser()

            updateState {
                State.Loaded(
                    actor = actor,
                    busy = false,
                    price = price,
                )
            }
        }
    }

    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        Event.Close -> flow {
            navigator.goBack(destination)
        }

        Event.ReportError -> flow {
            eloScreens.gotoProvideFeedback()
            navigator.goBack(destination)
        }

        Event.Buy -> flow {
            // Buy does nothing unless a tournament has loaded, no purchase is running and a price
            // is known.
            val state = currentState as? State.Loaded ?: return@flow

            if (state.busy || state.price == null) return@flow

            // Mark the screen busy so repeated taps are ignored while the purchase runs
            emit(state.copy(busy = true))

            // The purchase runs in a separate coroutine, so this flow ends right after emitting
            // the busy state.
            coroutineScope.launch {
                // If the holdings are not enough, this coroutine stops without a purchase and
                // without changing the state.
                if (!checkSufficientHoldingAmount(price = state.price)) return@launch

                try {
                    tournamentRepository.buyOnFire(
                        tournamentId = args.tournamentId,
                    )

                    navigator.goBack(destination)
                } catch (t: Throwable) {
                    // Cancellation is not logged and does not switch the screen to Error.
                    if (t !is CancellationException) {
                        logger.error(t) { "unable to buy on fire" }

                        updateState { State.Error }
                    }
                }
            }
        }

        else -> emptyFlow()
    }

    /**
     * Event.UpdateState has no branch of its own in mapEventToState, so it reaches the else case
     * there and maps to no state.
     */
    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event = Event.UpdateState(callback)
}
