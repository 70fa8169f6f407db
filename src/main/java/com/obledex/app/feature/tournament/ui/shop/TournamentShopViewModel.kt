/*
 * Runs the tournament shop screen. On start it loads the acting user, the tournament token
 * products, the daily jewel rewards and the jewel and ticket holdings into one Loaded state.
 * Buying a product and collecting the daily reward first mark that state busy. The repository call
 * then runs in a separate coroutine, and its result comes back as an UpdateState event. While busy
 * is non-null, further purchases and collections are ignored, and failures are also sent on the
 * notification channel.
 */
package com.obledex.app.feature.tournament.ui.shop

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Product
import com.obledex.app.billing.domain.models.Reward
import com.obledex.app.billing.domain.models.RewardId
import com.obledex.app.billing.domain.models.RewardType
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.usecases.GetHoldingsUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.tournament.TournamentProductId
import com.obledex.app.feature.tournament.domain.models.TournamentTokenProduct
import com.obledex.app.feature.tournament.usecase.DailyRewardCollectedUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class TournamentShopViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val productRepository: ProductRepository,
    private val getHoldings: GetHoldingsUseCase
) : Bloc<TournamentShopViewModel.State, TournamentShopViewModel.Event>(State.Loading), ScreenViewModel {

    sealed class State {
        abstract val actor: User?

        object Loading : State() {
            override val actor: User? = null
        }

        object Empty : State() {
            override val actor: User? = null
        }

        /**
         * busy holds the id of the product being bought, or "daily_reward" while a collection
         * runs, and is null when idle. dailyRewardAd is always null for premium users.
         */
        data class Loaded(
            override val actor: User,
            val products: List<TournamentTokenProduct>,
            val dailyReward: Reward?,
            val dailyRewardAd: Reward?,
            val tickets: Int,
            val jewels: Int,
            val busy: String? = null,
            val dailyRewardCollected: Boolean = false,
        ) : State()
    }

    sealed class Event {
        data class UpdateState(override val callback: suspend (State) -> State?) : Event(), UpdateStateEvent<State>

        data class BuyProduct(
            val product: Product,
        ) : Event()

        data class BuyProductFailed(
            val throwable: Throwable,
        ) : Event()

        data class CollectDailyReward(
            val double: Boolean = false,
        ) : Event()

        data class CollectDailyRewardFailed(
            val throwable: Throwable,
        ) : Event()
    }

    /**
     * Built straight from the repository and called once in onStart with RewardType.DailyJewels,
     * to set whether the daily reward is shown as already collected.
     */
    private val dailyRewardCollected = DailyRewardCollectedUseCase(productRepository)

    init {
        // The Bloc lifecycle starts as soon as the view model is constructed, so the screen never
        // needs to trigger loading itself.
        start()
    }

    /**
     * Coroutines launched by event handlers change state by passing an UpdateState built here to
     * add(). Each callback returns null when the current state is not Loaded.
     */
    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event = Event.UpdateState(callback)

    override fun onStart() {
        coroutineScope.launch {
            val user = actorManager.actorUser()

            // Products with no Jewel entry have a null key, and null sorts first. For example,
            // jewel amounts 500, none and 100 end up ordered none, 100, 500.
            val products = productRepository.queryProducts(TournamentProductId.values)
                .sortedBy { it.assets[Asset.Jewel] }
                .map { it.mapProduct() }

            // Premium users get the DailyJewelsPlus reward instead of DailyJewels. DailyJewelsAd
            // is queried in the same call either way.
            val rewardId = if (user.premium) {
                RewardId.DailyJewelsPlus
            } else {
                RewardId.DailyJewels
            }
            val rewards = productRepository.queryRewards(listOf(rewardId, RewardId.DailyJewelsAd))

            // find yields null if the repository did not return the reward, and the Loaded state
            // accepts a null dailyReward.
            val dailyReward = rewards.find { it.rewardId == rewardId }
            // Premium users get no ad-doubled reward
            val dailyRewardAd = if (!user.premium) {
                rewards.find { it.rewardId == RewardId.DailyJewelsAd }
            } else {
                null
            }
            val dailyRewardCollected = dailyRewardCollected(RewardType.DailyJewels)

            val holdings = getHoldings()
            // A missing holding counts as 0, and Long counts are narrowed with toInt.
            val jewels = holdings.find { it.asset == Asset.Jewel }?.count?.toInt() ?: 0
            val tickets = holdings.find { it.asset == Asset.Ticket }?.count?.toInt() ?: 0

            updateState {
                State.Loaded(
                    actor = user,
                    products = products,
                    dailyReward = dailyReward,
                    dailyRewardAd = dailyRewardAd,
                    tickets = tickets,
                    jewels = jewels,
                    dailyRewardCollected = dailyRewardCollected
                )
            }
        }
    }

    override fun CoroutineScope.mapEventToState(event: Event): Flow<State> {
        return when (event) {
            is Event.BuyProduct -> flow {
                // This state is read once and captured. It is later the fallback for jewels and
                // tickets when the purchase gives no new holdings.
                val state = currentState
                if (state !is State.Loaded) {
                    return@flow
                }
                if (state.busy != null) {
                    return@flow
                }

                // Setting busy before the launch makes the busy check above reject a second tap
                // until the result arrives.
                emit(state.copy(busy = event.product.id))

                // The work runs on coroutineScope rather than inside the flow, so the flow
                // finishes right after emitting the busy state. The outcome reaches state only
                // through add().
                coroutineScope.launch {
                    val result = runCatching {
                        // A false result becomes null holdings, so jewels and tickets keep their
                        // captured values and only busy is cleared. Thrown exceptions go to
                        // onFailure.
                        productRepository.buyProduct(event.product)
                            .takeIf { it }
                            ?.let { getHoldings() }
                    }
                    result.onSuccess { holdings ->
                        val jewels = holdings?.find { it.asset == Asset.Jewel }?.count?.toInt()
                            ?: state.jewels
                        val tickets = holdings?.find { it.asset == Asset.Ticket }?.count?.toInt()
                            ?: state.tickets
                        // The callback copies whatever state is current when it is applied. Only
                        // jewels, tickets and busy are changed, so other updates made since the
                        // tap are kept.
                        val updateEvent = mapUpdateStateEvent { current ->
                            if (current is State.Loaded) {
                                current.copy(jewels = jewels, tickets = tickets, busy = null)
                            } else null
                        }
                        requireNotNull(updateEvent) { "no update state event defined" }
                        add(updateEvent)
                    }
                    result.onFailure { throwable ->
                        val updateEvent = mapUpdateStateEvent { current ->
                            if (current is State.Loaded) {
                                current.copy(busy = null)
                            } else null
                        }
                        requireNotNull(updateEvent) { "no update state event defined" }
                        add(updateEvent)

                        notificationChannel.tryEmit(Event.BuyProductFailed(throwable))
                    }
                }
            }

            is Event.CollectDailyReward -> flow {
                val state = currentState
                if (state !is State.Loaded) {
                    return@flow
                }

                if (state.busy != null) {
                    return@flow
                }

                // With double set, the ad reward is used, falling back to the base reward when
                // there is none, as for premium users. If both are null, the flow ends without
                // marking the state busy.
                val reward = (if (event.double) {
                    state.dailyRewardAd ?: state.dailyReward
                } else {
                    state.dailyReward
                }) ?: return@flow

                emit(state.copy(busy = "daily_reward"))

                coroutineScope.launch {
                    val result = runCatching {
                        // A non-null redeem result reloads only the jewel count, and tickets are
                        // not refreshed. A null result keeps the captured jewels but still marks
                        // the reward collected.
                        productRepository.redeemReward(reward.rewardId)
                            .takeIf { it != null }
                            ?.let { getJewels() }
                    }

                    result.onSuccess { holdings ->
                        val updateEvent = mapUpdateStateEvent { current ->
                            if (current is State.Loaded) {
                                current.copy(
                                    jewels = holdings ?: state.jewels,
                                    dailyRewardCollected = true,
                                    busy = null
                                )
                            } else null
                        }
                        requireNotNull(updateEvent) { "no update state event defined" }
                        add(updateEvent)
                    }
                    result.onFailure { throwable ->
                        val updateEvent = mapUpdateStateEvent { current ->
                            if (current is State.Loaded) {
                                current.copy(busy = null)
                            } else null
                        }
                        requireNotNull(updateEvent) { "no update state event defined" }
                        add(updateEvent)

                        notificationChannel.tryEmit(Event.CollectDailyRewardFailed(throwable))
                    }
                }
            }

            else -> emptyFlow()
        }
    }

    /**
     * Returns 0 when the holdings contain no Jewel entry.
     */
    private suspend fun getJewels(): Int {
        val holdings = getHoldings()
        return holdings.find { it.asset == Asset.Jewel }?.count?.toInt() ?: 0
    }

    /**
     * Copies the product's display fields into a TournamentTokenProduct, using 0 jewels when the
     * product's assets have no Jewel entry.
     */
    private fun Product.mapProduct(): TournamentTokenProduct {
        return TournamentTokenProduct(
            product = this,
            jewels = assets[Asset.Jewel] ?: 0,
            price = price,
            currency = currency,
            priceAmountMicros = priceAmountMicros,
            tag = tag
        )
    }
}
