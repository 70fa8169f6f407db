/*
 * Drives a screen about earned and spendable tickets. On start it turns the navigation arguments
 * into a state, looking up the user and reward where needed. It then maps user events to reward
 * redemption, tracking and navigation. Collect and close both redeem whatever the current state
 * offers, emit a copy marked as done, and navigate back. When the bloc is disposed it redeems
 * anything not yet marked, on the application's coroutine scope rather than the bloc's own.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.RewardId
import com.obledex.app.billing.domain.models.assetCount
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.usecases.GetHoldingsUseCase
import com.obledex.app.billing.usecases.RedeemRewardUseCase
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.tracking.TrackingParam
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.EloPlusTicketsArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class EloPlusTicketsBloc(private val destination: NavigationDestination,
                         private val redeemReward: RedeemRewardUseCase,
                         private val getHoldings: GetHoldingsUseCase,
                         private val productRepository: ProductRepository): AnyBloc<EloPlusTicketsState>(EloPlusTicketsState.Loading), KoinComponent {

    private val application: EloApplication by inject()

    /**
     * Null when the destination carries other argument types; onStart then falls through to
     * Initial with no entrance price.
     */
    private val args = destination.args as? EloPlusTicketsArgs

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            val state = when(args) {
                is EloPlusTicketsArgs.Initial -> EloPlusTicketsState.Initial(args.tournamentEntrancePrice)
                is EloPlusTicketsArgs.OutOfTickets -> EloPlusTicketsState.OutOfTickets(args.matchId)
                is EloPlusTicketsArgs.ReceptionInfo -> EloPlusTicketsState.RecptionInfo
                is EloPlusTicketsArgs.TicketInfo -> EloPlusTicketsState.TicketInfo
                is EloPlusTicketsArgs.TicketEarned -> {

                    // If the user cannot be found, the coroutine returns without updating state,
                    // so the screen stays in Loading; the lookups below behave the same way.
                    val user = application.userManager.userByUserId(args.userId)
                        ?: return@launch

                    EloPlusTicketsState.TicketEarned(user, args.gameId)
                }
                is EloPlusTicketsArgs.RewardEarned -> {

                    val user = application.userManager.userByUserId(args.userId)
                        ?: return@launch

                    val rewardId = RewardId.valueOfId(args.rewardId)
                        ?: return@launch

                    // Only the first reward returned is used; an empty result also leaves the
                    // state at Loading.
                    val reward = productRepository.queryRewards(listOf(rewardId)).firstOrNull()
                        ?: return@launch

                    // Jewels take precedence; otherwise fall back to the ticket count
                    val (count, asset) = reward.assets[Asset.Jewel]?.let { Pair(it, Asset.Jewel) }
                        ?: Pair(reward.assets[Asset.Ticket] ?: 0, Asset.Ticket)

                    // For example, assets {Jewel: 5, Ticket: 2} give (5, Jewel), {Ticket: 2} gives
                    // (2, Ticket), and no entries give (0, Ticket).
                    EloPlusTicketsState.RewardEarned(user, args.gameId, rewardId, count, asset)
                }
                else -> EloPlusTicketsState.Initial(null)
            }

            // State is pushed once, only after every lookup has succeeded.
            state.also { s -> updateState { s } }
        }
    }

    override fun CoroutineScope.mapEventToState(event: Any): Flow<EloPlusTicketsState> = when(event) {
        // Collect and close share one path, so closing the screen still grants what it shows.
        EloPlusTicketsEvent.CollectTickets,
        EloPlusTicketsEvent.Close -> flow {
            // Other states, such as OutOfTickets or Loading, emit nothing here but still navigate
            // back below.
            when (val state = currentState) {
                is EloPlusTicketsState.TicketEarned -> {

                    collectTicket(state.gameId)

                    // The flag lets dispose see that this ticket was already collected and not
                    // redeem it a second time.
                    emit(state.copy(ticketCollected = true))
                }
                is EloPlusTicketsState.RewardEarned -> {

                    collectReward(state.rewardId, state.gameId, state.asset)

                    emit(state.copy(rewardCollected = true))
                }
                is EloPlusTicketsState.Initial -> {

                    // redeemTickets only launches a coroutine and returns at once, so the flag is
                    // set before redemption has finished.
                    redeemTickets()

                    emit(state.copy(ticketsRedeemed = true))
                }
            }

            application.navigator.goBack(destination)
        }
        EloPlusTicketsEvent.GotoSubscription -> flow {

            // The origin separates arriving from the out-of-tickets state from arriving from any
            // other state.
            application.navigator.navigate(ScreenName.Subscription,
                if (currentState is EloPlusTicketsState.OutOfTickets) SubscriptionOrigin.MissingEloPlusTicket
                else SubscriptionOrigin.EloTicketOverview)
        }
        else -> emptyFlow()
    }

    /**
     * Runs on the application scope, so it is not tied to this bloc's coroutines; a held count of
     * zero is not null and does not trigger the unlock.
     */
    private fun redeemTickets() {
        application.coroutineScope.launch {
            // Only unlock the pool party reward when no tickets are held
            if (getHoldings().assetCount(Asset.Ticket) == null) {

                redeemReward(RewardId.UnlockPoolParty)
            }
        }
    }

    private suspend fun collectTicket(gameId: String) {

        // Every earned ticket redeems the same TicketsPool reward; the game id is used only for
        // tracking.
        redeemReward(RewardId.TicketsPool)

        application.tracking.track("earned_eloplusticket", mapOf(TrackingParam.ItemName to gameId))
    }

    private suspend fun collectReward(rewardId: RewardId, gameId: String, asset: Asset) {

        redeemReward(rewardId)

        // Jewel rewards get their own event name; any other asset is tracked as an earned ticket.
        application.tracking.track(when(asset) {
            Asset.Jewel -> "earned_jewels"
            else -> "earned_eloplusticket"
        }, mapOf(TrackingParam.ItemName to gameId))
    }

    override fun dispose() {
        // Grants anything still uncollected when the screen goes away without a collect or close
        // event.
        when(val state = currentState) {
            is EloPlusTicketsState.TicketEarned ->
                if (!state.ticketCollected) application.coroutineScope.launch { collectTicket(state.gameId) }
            is EloPlusTicketsState.RewardEarned ->
                if (!state.rewardCollected) application.coroutineScope.launch { collectReward(state.rewardId, state.gameId, state.asset) }
            is EloPlusTicketsState.Initial ->
                if (!state.ticketsRedeemed) redeemTickets()
        }
        super.dispose()
    }
}
