/*
 * Runs an ad-break screen that shows a loading state and then lets the user either watch a
 * rewarded video or buy an ad-free action with jewels. The init coroutine loads holdings, the
 * ad-free action and the actor, publishes Loaded, then waits on the advertisement stream and
 * navigates back when it moves on. Events are reduced only in the Loaded state. Each accepted
 * event sets a busy flag and launches a coroutine that later clears the flag or navigates back.
 * Because the two flags block each other, only one video or purchase runs at a time.
 */
package com.obledex.app.advertisement.ui.adbreak

import com.obledex.app.advertisement.api.AdvertisementManager
import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.advertisement.domain.AdvertisementState
import com.obledex.app.advertisement.domain.models.AdReason
import com.obledex.app.advertisement.domain.usecases.BuyAdFreeUseCase
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class AdBreakViewModel(
    private val destination: NavigationDestination,
    private val productRepository: ProductRepository,
    private val advertisement: Advertisement,
    private val advertisementManager: AdvertisementManager,
    private val actorManager: ActorManager,
    private val navigator: EloNavigation,
    private val buyAdFree: BuyAdFreeUseCase,
    private val getHoldings: GetHoldingsUseCase,
) : AbstractStateReducerFlowViewModel<AdBreakViewModel.State, AdBreakViewModel.Event>(AdBreakViewModel.State.Loading),
    ScreenViewModel {

    private val logger = EloLogger()

    sealed interface State {
        data object Loading : State

        data class Loaded(
            val actor: User,
            val adFreeAction: AssetAction? = null,
            val isWatchingVideo: Boolean = false,
            val isBuyingAdFree: Boolean = false,
            val insufficientHoldings: Boolean = false,
            val withSubscription: Boolean = true,
        ) : State {
            /**
             * Each option is disabled while the other is in progress, matching the guards in
             * reduceLoadedState.
             */
            val watchVideoEnabled = !isBuyingAdFree
            val buyAdFreeEnabled = !isWatchingVideo
        }
    }

    sealed class Event {
        data object BuyAdFree : Event()
        data object WatchVideo : Event()
    }

    init {
        coroutineScope.launch {
            val load = EloClock.currentTimeMillis()
            // The action is queried only when the holdings include a Jewel entry; otherwise
            // adFreeAction stays null and BuyAdFree is ignored.
            val jewels = getHoldings().firstOrNull { it.asset == Asset.Jewel }
            val action = jewels?.let { productRepository.queryActions(listOf(AssetActionId.AdFree1h)).firstOrNull() }
            val actor = actorManager.actorUser()
            val since = EloClock.currentTimeMillis() - load
            // keep the loading state for at least one second
            delay(1000 - since)
            updateState { State.Loaded(actor, action) }
            // Suspends until the stream emits a state that is not a triggered Accounting state, or
            // until the stream ends, and then closes the break regardless of what the user did.
            advertisement.firstOrNull { it !is AdvertisementState.Accounting || !it.trigger }
            navigator.goBack(destination)
        }
    }

    /**
     * Returns null for every event while still Loading, because there is no actor or action to act
     * on yet.
     */
    override fun reduce(
        state: State,
        event: Event,
    ): State? = when (state) {
        is State.Loaded -> reduceLoadedState(state, event)

        is State.Loading -> null
    }

    private fun reduceLoadedState(
        state: State.Loaded,
        event: Event,
    ): State? = when (event) {
        is Event.WatchVideo -> when {
            // A repeated tap, or a tap during a purchase, yields null so that no second video is
            // started.
            state.isBuyingAdFree || state.isWatchingVideo -> null

            else -> {
                watchVideo()
                state.copy(isWatchingVideo = true)
            }
        }

        is Event.BuyAdFree -> when {
            // Requires an ad-free action, which exists only if jewels were found during loading.
            state.isBuyingAdFree || state.isWatchingVideo || state.adFreeAction == null -> null

            else -> {
                buyAdFreeJob(state.adFreeAction)
                state.copy(isBuyingAdFree = true)
            }
        }
    }

    private fun buyAdFreeJob(adFreeAction: AssetAction) {
        coroutineScope.launch {
            try {
                if (buyAdFree(adFreeAction)) {
                    navigator.goBack(destination)
                } else {
                    // A false result is treated as not enough jewels: the buy flag is cleared and
                    // the insufficient-holdings flag is shown.
                    updateStateOf<State.Loaded> {
                        copy(isBuyingAdFree = false, insufficientHoldings = true)
                    }
                }
            } catch (e: Throwable) {
                // Cancellation is not logged, but the buy flag is still reset below, so both
                // options become enabled again.
                if (e !is CancellationException) {
                    logger.error(e) { "unable to buy ad free" }
                }
                updateStateOf<State.Loaded> { copy(isBuyingAdFree = false) }
            }
        }
    }

    private fun watchVideo() {
        coroutineScope.launch {
            logger.debug { "watch video" }
            // Any exception thrown by showRewardedVideo is caught here and handled in onFailure
            // instead of escaping the coroutine.
            runCatching { advertisementManager.showRewardedVideo(AdReason.PlayTime) }.also {
                logger.debug { "onVideoShown: $it" }
            }.onFailure {
                // a failed video does not keep the user in the break
                advertisement.onRewardedVideoWatched()
                navigator.goBack(destination)
            }.onSuccess {
                if (it) {
                    advertisement.onRewardedVideoWatched()
                    navigator.goBack(destination)
                } else {
                    // A false result keeps the user in the break and clears the watching flag, so
                    // both options are offered again.
                    updateStateOf<State.Loaded> { copy(isWatchingVideo = false) }
                }
            }
        }
    }

    override fun handleBack(): Boolean = true

    override fun dispose() {
        super.dispose()
        logger.debug { "dispose" }
    }
}
