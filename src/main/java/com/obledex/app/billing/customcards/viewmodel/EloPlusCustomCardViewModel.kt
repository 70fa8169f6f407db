/*
 * Shows a subscription upsell card in a card stack, keeping billing products, a games count and a
 * random layout variant in its state. Going to subscription uses that variant to pick the
 * navigation origin, then removes this card from the stack, while consuming only runs the given
 * callback.
 */
package com.obledex.app.billing.customcards.viewmodel

import com.obledex.app.billing.domain.repository.BillingProducts
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

internal class EloPlusCustomCardViewModel(
    billingProducts: BillingProducts,
    totalGamesCount: Int,
    val navigator: EloNavigation,
    val cardStack: CardStack,
    val consume: () -> Unit,
) : Bloc<EloPlusCustomCardViewModel.State, EloPlusCustomCardViewModel.Event>(
    EloPlusCustomCardViewModel.State(billingProducts, totalGamesCount)
), CardModel {

    override val screenName: ScreenName = ScreenName.EloPlusCustomCard

    init {
        start()
    }

    data class State(
        val billingProducts: BillingProducts,
        val totalGamesCount: Int,
        val variant: Int = Random.nextInt(4)
    )

    sealed class Event {
        object GotoSubscription : Event()

        object Consume : Event()
    }

    /**
     * Neither flow emits a State, so both events act through side effects and leave the state
     * unchanged.
     */
    override fun mapEventToState(event: Event): Flow<State> {
        return when (event) {
            is Event.Consume -> flow { consume() }
            is Event.GotoSubscription -> flow {
                // Example: variant 3 falls to else and gives CustomCardTemplate1, while 0, 1 and 2
                // give templates 2, 3 and 4.
                val origin = when (currentState.variant) {
                    0 -> SubscriptionOrigin.CustomCardTemplate2
                    1 -> SubscriptionOrigin.CustomCardTemplate3
                    2 -> SubscriptionOrigin.CustomCardTemplate4
                    else -> SubscriptionOrigin.CustomCardTemplate1
                }
                navigator.navigate(ScreenName.Subscription, origin)
                cardStack.removeCard(this@EloPlusCustomCardViewModel)
            }
            else -> emptyFlow()
        }
    }

    // region ┃   Card on top of the stack is removable   ┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃

    override fun isRemovable(onTopCardDown: Boolean) = onTopCardDown

    // endregion ┃   Card on top of the stack is removable   ┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃┃
}
