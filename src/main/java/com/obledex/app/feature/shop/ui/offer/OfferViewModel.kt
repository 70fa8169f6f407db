/*
 * Drives a limited-time offer screen. On creation it loads the current user and two paywalls, the
 * regular jewels paywall and the offer's own. It picks the offer product and compares it with the
 * regular jewel packs to work out a saving, a reference price, an extra-content percentage and an
 * end time, then publishes one Loaded state. User events go through reduce: Close navigates back,
 * and Buy flags the state as buying and launches the purchase. Errors reaching handleError replace
 * whatever state exists with Error.
 */
package com.obledex.app.feature.shop.ui.offer

import com.obledex.app.billing.domain.models.AssetProduct
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.OfferArgs
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.shop.domain.usecase.BuyProductUseCase
import com.obledex.app.feature.shop.domain.usecase.OfferValidDates
import com.obledex.app.feature.shop.ui.shop.jewels
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class OfferViewModel(
    val destination: NavigationDestination,
    private val productRepository: ProductRepository,
    private val actorManager: ActorManager,
    private val buyProduct: BuyProductUseCase,
    val navigator: EloNavigation,
) : AbstractStateReducerFlowViewModel<OfferViewModel.State, OfferViewModel.Event>(OfferViewModel.State.Loading) {
    private val logger = EloLogger()

    private val args = destination.args as? OfferArgs
    /**
     * With OfferArgs present, its own flag is used; otherwise this is true only when the raw
     * argument is the string "dummy".
     */
    private val isDummy = if (args != null) args.isDummy else (destination.args as? String) == "dummy"
    /**
     * Without OfferArgs the name falls back to "welcomeOffer"; it keys both the validity lookup
     * and the purchase.
     */
    private val offerName: String = args?.offerName ?: "welcomeOffer"
    private val offerValidDates = OfferValidDates()

    sealed interface Event {
        object Close : Event
        object Buy : Event
    }

    sealed interface State {
        object Loading : State
        object Error : State
        data class Loaded(
            val actor: User,
            val offerName: String,
            val product: AssetProduct,
            val saving: Int?,
            val buying: Boolean = false,
            /** Epoch ms when the offer ends. */
            val validTillDate: Long = 0L,
            /** Price (micros) of the jewels pack closest below the offer's jewel amount. */
            val cheapestPrice: Int? = null,
            /** Percent more jewels than the smallest jewels pack. */
            val moreContent: Int? = null,
        ) : State
    }

    override fun handleError(error: Throwable) {
        logger.error(error) { "error occurred" }
        updateState { State.Error }
    }

    override fun reduce(state: State, event: Event): State? {
        // Close is checked before the state switch, so it navigates back from every state,
        // including Loading.
        if (event is Event.Close) {
            navigator.goBack(destination)
            return null
        }

        return when (state) {
            is State.Loading -> null
            is State.Error -> {
                if (event is Event.Close) navigator.goBack(destination)
                null
            }

            is State.Loaded -> when (event) {
                is Event.Buy -> when {
                    // A repeated Buy while a purchase is running returns the state unchanged, so
                    // no second purchase coroutine is launched.
                    state.buying -> state
                    else -> state.also {
                        // The coroutine is started first, and the value returned from reduce is
                        // the copy with buying = true.
                        coroutineScope.launch {
                            buyProduct(state.product, state.offerName)?.also {
                                navigator.goBack(destination)
                            } ?: run {
                                // Reads the state current at completion rather than the captured
                                // one; if it is no longer Loaded, the safe cast gives null.
                                updateState { (it as? State.Loaded)?.copy(buying = false,) }
                            }
                        }
                    }.copy(buying = true,)
                }

                else -> null
            }
        }
    }

    init {
        coroutineScope.launch {
            val user = actorManager.actorUser()

            // valueOf throws for a name that is not a PaywallType constant.
            val paywallType = PaywallType.valueOf(args?.paywallType ?: PaywallType.JewelsWelcome.name)
            val paywalls = productRepository.getPaywalls(listOf(PaywallType.Jewels, paywallType), true)
                .mapValues { it.value.products.mapNotNull { it as? AssetProduct } }
            // Fails when the offer paywall holds no AssetProduct.
            val product = requireNotNull(paywalls[paywallType]?.firstOrNull())
            val jewels = paywalls[PaywallType.Jewels].orEmpty()
            // Jewels pack whose amount is closest below the offer's amount
            val jewelsWithMoreValue = jewels
                .minByOrNull { it.jewels.let { jewelAmount -> if (jewelAmount < product.jewels) product.jewels - jewelAmount else Int.MAX_VALUE } }
            // Example: offer 1200 jewels at 10,000,000 micros against the 1000 pack at 10,000,000
            // gives ratio 1.2, scaled price 12,000,000 and saving (1 − 10/12)·100 ≈ 16.7, which
            // rounds to 17. Results outside 1..99 become null.
            val saving = jewelsWithMoreValue?.let { jewelsMin ->
                val eurosPerJewel = product.jewels / jewelsMin.jewels.toFloat()
                val price = jewelsMin.priceAmountMicros * eurosPerJewel
                val saving = (1f - product.priceAmountMicros / price) * 100
                saving.roundToInt().takeIf { it in 1..99 }
            }

            val cheapestPrice = jewelsWithMoreValue?.priceAmountMicros?.toInt()
            // Uses the upper bound of the offer's validity range; with none, ends one day
            // (86,400,000 ms) from now.
            val validTillDate = offerValidDates(user, offerName)?.upper?.epochMillis
                ?: (EloClock.currentTimeMillis() + 1.toDuration(DurationUnit.DAYS).inWholeMilliseconds)
            // Compared with the smallest pack: offer 1200 against pack 500 gives (2.4 − 1)·100 =
            // 140. Zero or negative results become null.
            val moreContent = jewels.minByOrNull { it.jewels }?.let { base ->
                val pct = ((product.jewels.toFloat() / base.jewels - 1f) * 100).roundToInt()
                pct.takeIf { it > 0 }
            }

            updateState {
                State.Loaded(
                    actor = user,
                    offerName = offerName,
                    product = product,
                    saving = saving,
                    validTillDate = validTillDate,
                    cheapestPrice = cheapestPrice,
                    moreContent = moreContent,
                )
            }
        }
    }
}
