/*
 * Drives the shop screen as a state reducer: `reduce` turns each `Event` into a new `State` (or
 * null for no change) and starts any side work in `coroutineScope`. `Start` runs `load`, which
 * reads the jewel balance, the jewels paywall, offers and asset actions once, emits `Loaded`, and
 * then subscribes to several flows that each patch one field of that `Loaded` state. `Loaded.busy`
 * works as a lock: every user action is refused while it is set, sets it itself, and its coroutine
 * clears it when done. Purchase and ad failures are not kept in state but go out once through
 * `notifications`.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.advertisement.api.AdvertisementManager
import com.obledex.app.advertisement.domain.models.AdReason
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.AssetProduct
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.awaitAny
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.navigator.ShopArgs
import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.dailystreak.domain.model.DailyJewelsStreak
import com.obledex.app.feature.dailystreak.domain.usecase.DailyStreakNotificationUseCase
import com.obledex.app.feature.shop.domain.models.JewelsAdCount
import com.obledex.app.feature.shop.domain.models.JewelsGift
import com.obledex.app.feature.shop.domain.usecase.BuyProductUseCase
import com.obledex.app.feature.shop.domain.usecase.DecorationAssetsNotificationUseCase
import com.obledex.app.feature.shop.domain.usecase.GetOffersUseCase
import com.obledex.app.feature.shop.domain.usecase.JewelsAdCountUseCase
import com.obledex.app.feature.shop.domain.usecase.JewelsGiftUseCase
import com.obledex.app.feature.shop.ui.shop.jewels
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import org.threeten.bp.ZonedDateTime
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.measureTimedValue

class ShopViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val productRepository: ProductRepository,
    private val observeAsset: ObserveAssetUseCase,
    internal val advertisementManager: AdvertisementManager,
    private val jewelsAdCount: JewelsAdCountUseCase,
    private val navigator: EloNavigation,
    private val getOffersUseCase: GetOffersUseCase,
    private val buyProduct: BuyProductUseCase,
    private val dailyStreakNotifications: DailyStreakNotificationUseCase,
    private val decorationAssetsNotification: DecorationAssetsNotificationUseCase,
    private val jewelsGiftUseCase: JewelsGiftUseCase,
) : AbstractStateReducerFlowViewModel<ShopViewModel.State, ShopViewModel.Event>(State.Loading),
    ScreenViewModel {

    /**
     * Holds the coroutine started by `load`; `Start` assigns a new one and `Stop` sets it to null,
     * and what happens to the previous job on either assignment is up to `AutoCancelJobDelegate`.
     */
    private var job: Job? by AutoCancelJobDelegate()

    internal val logger: Logger = EloLogger()

    /**
     * `as?` yields null when the destination has no args or args of another type.
     */
    val args: ShopArgs? = destination.args as? ShopArgs

    /**
     * Carries one-shot failure events to the UI; the reducer emits with `tryEmit`, which does not
     * suspend, so whether an event can be lost depends on the buffer `EventChannel` gives this
     * flow.
     */
    private val notificationChannel: MutableSharedFlow<Event> by lazy { EventChannel() }

    /**
     * Read-only view of `notificationChannel` for collectors outside the view model.
     */
    val notifications: Flow<Event> by lazy { notificationChannel.asSharedFlow() }

    /**
     * In this class `moreContent` holds the extra-jewels percentage computed by `mapOffer`, and
     * `bought` stays at its default.
     */
    data class PromotedProduct(
        val offerName: String,
        val product: AssetProduct,
        val validTill: ZonedDateTime,
        val moreContent: Int? = null,
        val bought: Boolean = false,
    )

    /**
     * The reducer starts in `Loading`; `load` moves it to `Loaded` and `handleError` to `Error`.
     */
    sealed class State {
        abstract val actor: User?;

        /**
         * `busy` here means a reload was started from this error, so further `Start` events are
         * ignored until that load replaces the state.
         */
        data class Error(override val actor: User? = null, val busy: Boolean = false) : State();

        data object Empty : State() {
            override val actor: User? = null
        }

        data object Loading : State() {
            override val actor: User? = null
        }

        /**
         * `busy` is null when idle, otherwise the id of the product being bought or one of the
         * keys "jewels_ad", "daily_jewels" or "try_elo_plus".
         */
        data class Loaded(
            override val actor: User,
            val products: List<AssetProduct>,
            val jewelsAd: AssetAction?,
            val jewelsAdCount: JewelsAdCount,
            val tryEloPlus: AssetAction?,
            val jewels: Int,
            val busy: String? = null,
            val jewelsAdCollectable: Boolean = false,
            val dailyStreakCollectable: DailyJewelsStreak.Jewels? = null,
            val promotedProducts: List<PromotedProduct>,
            val newDecorationAssets: Boolean = false,
            val jewelsGift: JewelsGift? = null,
        ) : State();
    };

    /**
     * The two `Failed` events are only emitted on `notifications`; if sent through the reducer
     * they fall into its `else` branch and change nothing.
     */
    sealed interface Event {
        data object Start : Event
        data object Stop : Event
        data class BuyProduct(val product: AssetProduct) : Event
        data object CollectJewelsAd : Event
        data class CollectJewelsAdFailed(val throwable: Throwable) : Event
        data object CollectDailyJewels : Event
        data object TryEloPlus : Event
        data class BuyProductFailed(val throwable: Throwable) : Event
    }

    init {
        logger.debug { "init" }
    }

    /**
     * `super<ScreenViewModel>` selects the `ScreenViewModel` implementation for both `handleBack`
     * and `saveState`.
     */
    override fun handleBack(): Boolean = super<ScreenViewModel>.handleBack()

    override fun saveState(): Any? = super<ScreenViewModel>.saveState();

    /**
     * Expresses how many more jewels an offer gives than the smallest regular jewels product, as a
     * whole percent. Example: smallest pack 100 jewels, offer 150, ratio 1.5, (1.5 − 1) × 100 =
     * 50, so `moreContent` is 50. An offer with the same or fewer jewels, or an empty product
     * list, gives null.
     */
    private fun mapOffer(
        offer: GetOffersUseCase.Offer,
        jewelsProducts: List<AssetProduct>,
    ): PromotedProduct {
        val specialOffer = offer.product

        val extraJewels: Int? = run {
            // `minByOrNull` returns null for an empty list, which makes the result null.
            val baseJewelsProduct = jewelsProducts.minByOrNull { it.jewels }

            if (baseJewelsProduct == null) null
            else {
                // Converting to `Float` first avoids integer division, which would truncate 150 /
                // 100 to 1 and lose the bonus.
                val ratio = specialOffer.jewels.toFloat() / baseJewelsProduct.jewels

                val percent = ((ratio - 1) * 100).roundToInt()

                if (percent > 0) percent else null
            }
        }

        return PromotedProduct(offer.name, specialOffer, offer.validTillDate, extraJewels)
    }

    /**
     * Returns the launched job at once; the one-time loading steps inside run in order, and the
     * flows subscribed at the end keep the job active until they finish or the job is cancelled.
     */
    private fun load(): Job {
        logger.info { "load" };

        val job = coroutineScope.launch {
            // `first()` takes only the current balance for the initial state; later changes arrive
            // through the second `observeAsset` subscription near the end. A null balance becomes
            // 0.
            val jewels = observeAsset(Asset.Jewel).first() ?: 0

            logger.info { "load: jewels=$jewels" };

            // `measureTimedValue` returns the result together with its `Duration`, used only for
            // the log line below.
            val (products, paywallLoadingTime) = measureTimedValue {
                productRepository.getPaywalls(listOf(PaywallType.Jewels), true)
                    .mapValues {
                        // Keeps only `AssetProduct` entries of each paywall.
                        it.value.products.filterIsInstance<AssetProduct>()
                    }
            }

            logger.info { "loading products took $paywallLoadingTime" }

            // Sorted ascending by jewels; a missing jewels paywall gives an empty list, which in
            // turn makes every offer's extra-jewels value null.
            val jewelsProducts =
                products[PaywallType.Jewels]?.sortedBy { it.jewels } ?: emptyList()

            val (offers, offersLoadingTime) = measureTimedValue {
                getOffersUseCase();
            }

            logger.info { "loading offers took $offersLoadingTime" }

            val promotedProducts = offers.map {
                mapOffer(it, jewelsProducts)
            }

            val actor = actorManager.actorUser()

            val (actions, loadingActionsTime) = measureTimedValue {
                productRepository.queryActions(
                    listOf(
                        AssetActionId.TryEloPlus,
                        AssetActionId.JewelsAd,
                        AssetActionId.DailyJewels,
                        AssetActionId.UnlockTournaments
                    )
                );
            }

            logger.info {
                "loading actions took $loadingActionsTime: ${
                    actions.joinToString()
                }"
            }

            // `TryEloPlus` and `UnlockTournaments`/`DailyJewels` are all queried, but only
            // `TryEloPlus` and `JewelsAd` are used; the trial is offered only when applicable and
            // the actor is not premium.
            val tryEloPlus =
                actions.firstOrNull { it.actionId == AssetActionId.TryEloPlus }
                    ?.takeIf {
                        it.applicable && !actor.premium
                    }

            val jewelsAd =
                actions.firstOrNull { it.actionId == AssetActionId.JewelsAd }
                    ?.takeIf { it.applicable }

            // Bounds the preload check to 100 ms; a timeout makes `withTimeoutOrNull` return null,
            // which is treated as not preloaded.
            val preloaded = withTimeoutOrNull(100.milliseconds) {
                advertisementManager.isAdPreloaded(0)
            } ?: kotlin.run {
                logger.warn("unable to check if Ad is preloaded")
                false
            }

            logger.info("emitting loaded state");

            // On a reload after `Stop`, fields maintained by the observers (`jewelsAdCount`,
            // `busy`, `dailyStreakCollectable`, `newDecorationAssets`, `jewelsGift`) are carried
            // over from the previous `Loaded` state, while data fetched above is replaced.
            updateState {
                val loaded = this as? State.Loaded
                State.Loaded(
                    actor = actor,
                    products = jewelsProducts,
                    jewelsAd = jewelsAd,
                    jewelsAdCount = loaded?.jewelsAdCount ?: JewelsAdCount.Unavailable,
                    tryEloPlus = tryEloPlus,
                    jewels = jewels,
                    busy = loaded?.busy,
                    jewelsAdCollectable = preloaded,
                    dailyStreakCollectable = loaded?.dailyStreakCollectable,
                    promotedProducts = promotedProducts,
                    newDecorationAssets = loaded?.newDecorationAssets ?: false,
                    jewelsGift = loaded?.jewelsGift,
                )
            }

            // wait for the loaded state
            this@ShopViewModel.state.first {
                // The observers below patch the state through `updateStateOf<State.Loaded>`, so
                // subscribing starts only once the state flow shows `Loaded`.
                it is State.Loaded
            }

            logger.info("observing actor");

            // `launchIn(this)` makes each collector a child of the load job, so stopping the job
            // stops them, and the job does not complete while any of them still runs.
            actorManager.actorUser
                .filterNotNull()
                .onEach { user ->
                    updateStateOf<State.Loaded> {
                        copy(actor = user)
                    }
                }
                .launchIn(this)

            logger.info("observing jewelsAdCount");

            // `onStart` marks the ad as not collectable while the count is being observed; the
            // preload step at the end sets it back to true when it succeeds.
            val jewelsAdCountEventsJob = jewelsAdCount()
                .onStart {
                    updateStateOf<State.Loaded> {
                        copy(jewelsAdCollectable = false)
                    }
                }
                .onEach { count ->
                    updateStateOf<State.Loaded> {
                        copy(jewelsAdCount = count)
                    }
                }
                .catch {
                    logger.error {
                        "OnJewelsAdCount: failed: $it"
                    }
                }
                .launchIn(this)

            jewelsAdCountEventsJob
                .invokeOnCompletion {
                    logger.info("OnJewelsAdCount.onCompletion: ${it?.message}")
                }

            logger.info("observing dailyStreak");

            // The streak is reset to null when observation starts, and `CollectDailyJewels` is
            // ignored until this flow supplies a non-null value.
            val dailyStreakEventsJob = dailyStreakNotifications()
                .onStart {
                    updateStateOf<State.Loaded> {
                        copy(dailyStreakCollectable = null)
                    }
                }
                .onEach { streak ->
                    updateStateOf<State.Loaded> {
                        copy(dailyStreakCollectable = streak)
                    }
                }
                .catch {
                    logger.error { "OnDailyStreakNotification: failed: $it" }
                }
                .launchIn(this)

            dailyStreakEventsJob.invokeOnCompletion {
                logger.info("OnDailyStreakNotification.onCompletion: ${it?.message}")
            }

            logger.info("observing decorationAssets");

            val decorationAssetsEventsJob = decorationAssetsNotification()
                .onEach { hasNewAssets ->
                    updateStateOf<State.Loaded> {
                        copy(newDecorationAssets = hasNewAssets)
                    }
                }
                .catch {
                    logger.error {
                        "OnDecorationAssetsNotification: failed: $it"
                    }
                }
                .launchIn(this)

            decorationAssetsEventsJob.invokeOnCompletion {
                logger.info("OnDecorationAssetsNotification.onCompletion: ${it?.message}")
            }

            logger.info("observing jewelsGift");

            val jewelsGiftEventsJob = jewelsGiftUseCase()
                .onEach { gift ->
                    updateStateOf<State.Loaded> {
                        copy(jewelsGift = gift)
                    }
                }
                .catch {
                    logger.error { "OnJewelsGift: failed: $it" }
                }
                .launchIn(this)

            jewelsGiftEventsJob.invokeOnCompletion {
                logger.info("OnJewelsGift.onCompletion: ${it?.message}")
            }

            logger.info("observing asset");

            // Keeps `jewels` in sync with the balance, including changes after purchases or ad
            // rewards; a null amount is shown as 0.
            observeAsset(Asset.Jewel)
                .onEach { amount ->
                    updateStateOf<State.Loaded> {
                        copy(jewels = amount ?: 0)
                    }
                }
                .catch { err ->
                    logger.error {
                        "OnJewelsAsset: failed: $err"
                    }
                }
                .launchIn(this)

            logger.info { "preloading ad" }

            // A preload failure is only logged and leaves `jewelsAdCollectable` as it was.
            runCatching {
                advertisementManager.preloadAd(0)

                updateStateOf<State.Loaded> {
                    copy(jewelsAdCollectable = true)
                }
            }
                .onFailure {
                    logger.warn { "unable to preload ad: ${it.message}" }
                }
        }

        // Because the collectors are children, this fires only after all of them end or the job is
        // cancelled.
        job.invokeOnCompletion {
            logger.info { "job.onCompletion; error=${it?.message}" }
        }

        return job;
    }


    /**
     * Replaces any state with `Error`, keeping the actor; `busy` defaults to false, so the next
     * `Start` may load again.
     */
    override fun handleError(error: Throwable) {
        logger.error(error) { "error occurred" }

        updateState { State.Error(actor = it.actor) }
    }

    /**
     * Returning null leaves the state unchanged; work that must wait (purchases, ads, navigation)
     * is launched in `coroutineScope` and reports back through `updateStateOf`.
     */
    override fun reduce(state: State, event: Event): State? {
        when (event) {
            Event.Start -> {
                logger.info("OnStart")

                // A reload started from this error is already running.
                if (state is State.Error && state.busy) return null

                job = load();

                // From `Error` this marks the retry as running; from any other state nothing
                // changes until `load` emits `Loaded`.
                return (state as? State.Error)?.copy(busy = true)
            }

            Event.Stop -> {
                logger.info("OnStop")

                job = null

                return null;
            }

            is Event.BuyProduct -> {
                // Actions are accepted only in `Loaded` and only while no other action holds
                // `busy`.
                if (state !is State.Loaded) return null;

                if (state.busy != null) {
                    return null;
                }

                // Whether the purchase succeeds or fails, `busy` is cleared afterwards; a failure
                // is also reported through `notifications`, and the new balance arrives through
                // the jewels observer.
                coroutineScope.launch {
                    runCatching {
                        buyProduct(event.product)
                    }.onFailure { err ->
                        notificationChannel.tryEmit(Event.BuyProductFailed(err))
                    }

                    updateStateOf<State.Loaded> {
                        copy(busy = null)
                    }
                }

                // Storing the product id in `busy` lets the UI tell which product is being bought.
                return state.copy(busy = event.product.id);
            }

            Event.CollectJewelsAd -> {
                if (state !is State.Loaded) return null;

                if (state.busy != null) {
                    return null;
                }

                // Without an applicable jewels ad action there is nothing to collect.
                val jewelsAd = state.jewelsAd ?: return null;

                coroutineScope.launch {
                    val adResultResult = runCatching {
                        advertisementManager.showRewardedVideo(AdReason.EarnJewels)
                    }

                    // When the ad call returns `false`, `busy` is cleared and no reward action is
                    // applied or reported.
                    if (adResultResult.isSuccess && adResultResult.getOrNull() == false) {
                        updateStateOf<State.Loaded> { copy(busy = null) }

                        return@launch
                    }

                    // Applies the reward action and then records the watched ad; the count
                    // returned by `adWatched` replaces `jewelsAdCount`, and if either step throws,
                    // `busy` is cleared and the failure is reported.
                    val result = runCatching {
                        productRepository.applyAction(jewelsAd.actionId)

                        jewelsAdCount.adWatched()
                    }

                    result.onSuccess { adWatched ->
                        updateStateOf<State.Loaded> { copy(busy = null, jewelsAdCount = adWatched) }
                    }

                    result.onFailure { err ->
                        updateStateOf<State.Loaded> { copy(busy = null) }
                        notificationChannel.tryEmit(Event.CollectJewelsAdFailed(err))
                    }
                }

                return state.copy(busy = "jewels_ad")
            }

            Event.CollectDailyJewels -> {
                if (state !is State.Loaded) return null;

                if (state.busy != null) {
                    return null;
                }

                // Collecting is only possible once the streak observer has reported a reward.
                state.dailyStreakCollectable ?: return null;

                coroutineScope.launch {
                    // `busy` stays set until the reward screen returns any result; the result
                    // itself is not inspected.
                    val navigationResult = navigationResult();

                    navigator.navigate(ScreenName.CollectDailyJewelsReward, null, navigationResult);

                    navigationResult.awaitAny();

                    updateStateOf<State.Loaded> { copy(busy = null) }
                }

                return state.copy(busy = "daily_jewels")
            }

            Event.TryEloPlus -> {
                if (state !is State.Loaded) return null;

                if (state.busy != null) {
                    return null;
                }

                val tryEloPlus = state.tryEloPlus ?: return null;

                // This check matters because a finished trial flow stores the re-queried action
                // without the `applicable` filter used in `load`.
                if (!tryEloPlus.applicable) {
                    return null;
                }

                coroutineScope.launch {
                    val navigationResult = navigationResult();

                    navigator.navigate(
                        ScreenName.Subscription,
                        SubscriptionArgs(SubscriptionOrigin.GetTrialJewels),
                        navigationResult
                    );

                    navigationResult.awaitAny();

                    // Time is measured after the subscription screen returns, so only the refresh
                    // below counts toward the one-second minimum.
                    val time = EloClock.currentTimeMillis();

                    val user = actorManager.actorUser()

                    val actions =
                        productRepository.queryActions(listOf(AssetActionId.TryEloPlus))

                    // Taken as returned, applicable or not; the check before launching handles a
                    // non-applicable action.
                    val tryEloPlus = actions.firstOrNull()

                    // keep the busy state for at least one second
                    delay(1000 - (EloClock.currentTimeMillis() - time))

                    updateStateOf<State.Loaded> {
                        copy(actor = user, tryEloPlus = tryEloPlus, busy = null)
                    }
                }

                return state.copy(busy = "try_elo_plus")
            }

            else -> {
                // Covers `CollectJewelsAdFailed` and `BuyProductFailed`, which only travel on
                // `notifications`.
                return null;
            }
        }
    }

    override fun dispose() {
        // The base class disposes first; the log line follows.
        super.dispose()

        logger.debug { "dispose" }
    }
}
