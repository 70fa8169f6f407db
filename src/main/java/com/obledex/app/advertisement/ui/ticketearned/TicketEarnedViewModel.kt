/*
 * Shows how many tickets an ad earned and lets the user collect them. The screen starts in Loading
 * and waits for the first Accounting state from the advertisement flow. A positive count moves it
 * to Loaded; otherwise it navigates back. Collecting emits a busy state, then redeems the reward
 * in a separate coroutine. The result comes back as an update event, which applies its callback to
 * whatever state is current by then.
 */
package com.obledex.app.advertisement.ui.ticketearned

import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.advertisement.domain.AdvertisementState
import com.obledex.app.billing.domain.models.RewardId
import com.obledex.app.billing.usecases.RedeemRewardUseCase
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal class TicketEarnedViewModel(
    private val destination: NavigationDestination,
    private val advertisement: Advertisement,
    private val navigator: EloNavigation,
    private val redeemReward: RedeemRewardUseCase,
) : Bloc<TicketEarnedViewModel.State, TicketEarnedViewModel.Event>(State.Loading), ScreenViewModel {

    init { start() }

    sealed class State {
        object Loading : State()
        /**
         * collectingTickets marks a redemption in flight; collectedTickets is set only after a
         * successful one.
         */
        data class Loaded(
            val ticketsEarned: Int,
            val collectingTickets: Boolean = false,
            val collectedTickets: Boolean = false,
        ) : State()
    }

    sealed class Event {
        data class Loaded(val ticketsEarned: Int) : Event()
        object CollectTickets : Event()
        object GoBack : Event()
        data class UpdateState(override val callback: suspend (State) -> State?) : Event(), UpdateStateEvent<State>
    }

    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event = Event.UpdateState(callback)

    override fun handleBack(): Boolean = true

    override fun onStart() {
        coroutineScope.launch {
            // firstOrNull suspends until the first Accounting value arrives, and gives null if the
            // flow completes without one.
            val accounting = advertisement.filterIsInstance<AdvertisementState.Accounting>().firstOrNull()
            val ticketsEarned = accounting?.ticketsEarned
            // Both a missing count and a non-positive one, such as 0, leave the screen instead of
            // showing it.
            if (ticketsEarned == null) { navigator.goBack(destination); return@launch }
            if (ticketsEarned <= 0) { navigator.goBack(destination); return@launch }
            add(Event.Loaded(ticketsEarned))
        }
    }

    /**
     * UpdateState and any other unmatched event produce no state from this mapping.
     */
    override fun CoroutineScope.mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.Loaded -> flow { emit(State.Loaded(event.ticketsEarned)) }

        is Event.CollectTickets -> flow {
            // A collect request that arrives while still Loading is dropped without any state
            // change.
            val current = currentState as? State.Loaded ?: return@flow
            emit(current.copy(collectingTickets = true))
            // The redemption runs outside this flow, so the busy state is emitted at once rather
            // than after the redemption finishes.
            coroutineScope.launch {
                // A failed redemption leaves the tickets uncollected so collecting can be tried again.
                val redeemed = runCatching { redeemReward(RewardId.TicketsAd) }.isSuccess
                if (redeemed) advertisement.onTicketsCollected()
                val updateEvent = mapUpdateStateEvent { state ->
                    if (state !is State.Loaded) return@mapUpdateStateEvent null
                    if (redeemed) state.copy(collectedTickets = true) else state.copy(collectingTickets = false)
                }
                requireNotNull(updateEvent) { "no update state event defined" }
                add(updateEvent)
            }
        }

        is Event.GoBack -> flow { navigator.goBack(destination) }

        else -> emptyFlow()
    }
}
