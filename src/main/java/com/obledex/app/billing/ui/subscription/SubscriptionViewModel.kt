/*
 * A subscription screen's view model that turns Events into a sealed State, starting from Loading.
 * Start launches observe(), which watches the actor's premium flag. A non-premium actor has
 * paywall products loaded into Loaded, or gets Error if loading fails. A premium actor either
 * leaves the screen or sees IsEloPlus, with access level, supporter products and funding progress.
 * Checkout in Loaded, TestingPeriodEnded or IsEloPlus first sets checkingOut so repeat taps are
 * ignored, then launches the purchase. A failed purchase clears checkingOut on the current state,
 * and a successful one may navigate back.
 */
package com.obledex.app.billing.ui.subscription

import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.FundingProgress
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.SubscriptionProduct
import com.obledex.app.billing.domain.models.SubscriptionProducts
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ApplyAssetActionUseCase
import com.obledex.app.billing.domain.usecases.GetFundingProgressUseCase
import com.obledex.app.billing.domain.usecases.GetLastPurchaseUseCase
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.Event.Checkout
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.Event.ContinueWithoutEloPlus
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.Event.HandleBack
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.Event.ProductSelected
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.Event.RedeemCode
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.Event.RestorePurchases
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.Event.ShowPrivacyPolicy
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.Event.Start
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.Event.Stop
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State.Error
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State.IsEloPlus
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State.Loaded
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State.Loading
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State.TestingPeriodEnded
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.navigator.awaitAny
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * State starts at Loading and is changed by reduce, by the observer and its loaders, by the
 * launched purchase coroutines and by handleError.
 */
class SubscriptionViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val navigator: EloNavigation,
    private val eloScreens: EloScreens,
    private val productRepository: ProductRepository,
    private val applyAssetAction: ApplyAssetActionUseCase,
    private val buildConfig: EloBuildConfig,
    private val configManager: ConfigManager,
    private val getLastPurchase: GetLastPurchaseUseCase,
    private val getHeartsCount: GetFundingProgressUseCase
) : AbstractStateReducerFlowViewModel<SubscriptionViewModel.State, SubscriptionViewModel.Event>(Loading),
    ScreenViewModel {
    private val logger = EloLogger()

    /**
     * The qualified super call explicitly picks ScreenViewModel's saveState implementation.
     */
    override fun saveState(): Any? = super<ScreenViewModel>.saveState()

    /**
     * This is null when the destination carries no SubscriptionArgs. Every args?. read then falls
     * back, so showSupporter and eloPlusRecovery count as false.
     */
    val args = destination.args as? SubscriptionArgs

    /**
     * Re-read on each access. If there are no SubscriptionArgs, the destination args themselves
     * are used when they are a SubscriptionOrigin. Otherwise it is null, which
     * subscriptionOrigin() handles.
     */
    val origin get() = args?.origin ?: destination.args as? SubscriptionOrigin

    /**
     * True whenever the screen name is not ScreenName.Subscription. When true, a premium actor is
     * shown IsEloPlus instead of being sent back, and Loaded or IsEloPlus purchases stay on the
     * screen.
     */
    val isTab = destination.screenName.let {

        it != ScreenName.Subscription
    }


    /**
     * Holds the observe() collection. Start cancels it before replacing it, and Stop cancels and
     * clears it, so at most one observer runs.
     */
    private var job: Job? = null
    /**
     * Only non-null actors pass, and only when premium differs from the previous one. The 250 ms
     * debounce lets quick flips settle: emitting false and then true within 100 ms yields just
     * true, 250 ms after the last emission.
     */
    private fun observe() =
        actorManager.actorUser
            .filterNotNull()
            .distinctUntilChangedBy { it.premium }
            .debounce(250.milliseconds)
            .onEachLatest { actor ->
                if (!actor.premium) {
                    // Errors while loading become an Error state inside onActorChanged, so they
                    // don't end the collection.
                    onActorChanged(actor)
                } else {
                    // actor is premium
                    if (!isTab && (args?.showSupporter ?: false) == false) {
                        // not tab, and, not showing supporter
                        // =>  navigate back, if not from supporter page
                        navigator.goBack(destination)
                    } else {
                        // Funding progress is fetched before the access status and is stored as is
                        // in IsEloPlus.
                        val fundingProgress = getHeartsCount()

                        // The queried level is used only while the status is active. An inactive
                        // status counts as AccessLevel.Premium.
                        val accessLevel = productRepository.queryAccessStatus()
                            .takeIf { it.isActive }?.level ?: AccessLevel.Premium

                        // Actors who already have PremiumSupport get no supporter paywall. For
                        // everyone else, a missing Support paywall leaves supporterPaywalls null.
                        val supporterPaywalls = if (accessLevel == AccessLevel.PremiumSupport) {
                            null
                        } else {
                            productRepository.getPaywalls(listOf(PaywallType.Support))[PaywallType.Support]
                                ?.let(SubscriptionProducts::valueOf)
                        }

                        // Replaces any current state. selectedProduct stays null, so Checkout is
                        // ignored until a ProductSelected arrives.
                        updateState { _ ->
                            IsEloPlus(
                                actor = actor,
                                accessLevel = accessLevel,
                                supporterSubscriptions = supporterPaywalls,
                                fundingProgress = fundingProgress,
                            )
                        }
                    }
                }
            }
            .launchIn(coroutineScope)


    /**
     * Chooses the recovery or default loader from args. Cancellation is rethrown so that stopping
     * the job is not turned into an Error. Any other failure, including a requireNotNull in a
     * loader, becomes Error with the actor and the recovery flag.
     */
    private suspend fun onActorChanged(actor: User) {
        try {
            if (args?.eloPlusRecovery == true) {
                loadRecovery(actor)
            } else {
                loadDefault(actor)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            updateState { _ -> State.Error(actor, eloPlusRecovery) }
        }
    }

    /**
     * The paywall list depends on the access level. PremiumSupport gets Support plus
     * SupportRecovery, and any other level gets EloPlus plus EloPlusRecovery. In both cases index
     * 0 is the base paywall.
     */
    private suspend fun loadRecovery(actor: User) {
        val accessState = productRepository.queryAccessStatus()
        val paywallTypes = when (accessState.level) {
            AccessLevel.PremiumSupport -> listOf(
                PaywallType.Support,
                PaywallType.SupportRecovery
            )

            else -> listOf(PaywallType.EloPlus, PaywallType.EloPlusRecovery)
        }
        val recoveryPaywallType = when (accessState.level) {
            AccessLevel.PremiumSupport -> PaywallType.SupportRecovery
            else -> PaywallType.EloPlusRecovery
        }
        // Both paywalls are fetched in a single call.
        val paywalls =
            productRepository.getPaywalls(paywallTypes, true)
        // A missing recovery paywall throws here, which onActorChanged turns into Error.
        val recoveryPaywall = requireNotNull(paywalls[recoveryPaywallType])
        // The base paywall is converted and passed to getLastPurchase. Its product later drives
        // both the product set and the preselected period, and it stays null if the paywall is
        // missing.
        val supporterPaywall =
            paywalls[paywallTypes[0]]
                ?.let(SubscriptionProducts::valueOf)?.let {
                    getLastPurchase(it)
                }

        // Builds the shown set from the recovery paywall and the last purchased product. A null
        // result throws and ends as Error.
        val selectedProducts = requireNotNull(
            SubscriptionProducts.valueOf(recoveryPaywall, supporterPaywall?.product)
        )
        // preselect the period of the last purchase, if any
        val product =
            selectedProducts.sortedProducts.firstOrNull { it.period == supporterPaywall?.product?.period }
                ?: selectedProducts.monthly

        // In recovery, premiumProducts and subscriptionProducts are the same set. For example, if
        // the last purchase was three-monthly and the set has that period, it is preselected;
        // otherwise monthly is.
        updateState { _ ->
            Loaded(
                actor = actor,
                premiumProducts = selectedProducts,
                selectedProduct = product,
                eloPlusRecovery = eloPlusRecovery,
                subscriptionProducts = selectedProducts
            )
        }
    }

    /**
     * Loads the EloPlus and Support paywalls together. The EloPlus set must exist and convert, or
     * the call throws. Support is optional.
     */
    private suspend fun loadDefault(actor: User) {
        val paywalls =
            productRepository.getPaywalls(listOf(PaywallType.EloPlus, PaywallType.Support), true)
        val eloPlusPaywall = requireNotNull(
            requireNotNull(paywalls[PaywallType.EloPlus]).let { SubscriptionProducts.valueOf(it) }
        )

        // The TryEloPlus action is kept only when it is applicable. Checkout applies it after a
        // successful purchase.
        val tryEloPlus = productRepository.queryActions(listOf(AssetActionId.TryEloPlus)).firstOrNull()
            ?.takeIf { it.applicable }
        val supporterPaywall = paywalls[PaywallType.Support]
            ?.let(SubscriptionProducts::valueOf)
        // The supporter set is shown only when args.showSupporter is true and a Support paywall
        // exists. For example, if showSupporter is true but the Support paywall is absent, the Elo
        // Plus set and its monthly product are used. premiumProducts always stays the Elo Plus
        // set.
        updateState { _ ->
            Loaded(
                actor = actor,
                premiumProducts = eloPlusPaywall,
                selectedProduct = if ((args?.showSupporter ?: false) && supporterPaywall != null) {
                    supporterPaywall.monthly ?: eloPlusPaywall.monthly
                } else {
                    eloPlusPaywall.monthly
                },
                subscriptionProducts = if ((args?.showSupporter ?: false) && supporterPaywall != null) {
                    supporterPaywall
                } else {
                    eloPlusPaywall
                },
                tryEloPlus = tryEloPlus,
                eloPlusRecovery = eloPlusRecovery,
                supporterProducts = supporterPaywall,
            )
        }
    }

    /**
     * ProductSelected changes only the selection. ProductsSelected swaps the shown set and resets
     * the selection to that set's monthly product. Unhandled events keep the state.
     */
    private fun reduceLoaded(state: Loaded, event: Event): State? {
        return when (event) {
            is Event.ProductSelected -> state.copy(selectedProduct = event.product)
            is Event.ProductsSelected -> state.copy(
                selectedProduct = event.products.monthly,
                subscriptionProducts = event.products
            )

            // Returns checkingOut = true at once while the purchase runs in the background. A
            // second Checkout during that time returns the same state.
            Event.Checkout -> {
                // don't start a second payment while checking out
                if (state.checkingOut) {
                    state
                } else {
                    coroutineScope.launch {
                        // The coroutine uses the state captured before checkingOut was set, so it
                        // buys the product selected when Checkout arrived.
                        if (productRepository.buyProduct(state.selectedProduct, subscriptionOrigin())) {
                            try {
                                // Failures while applying the trial action are swallowed, so
                                // navigation still happens. On success checkingOut stays true.
                                state.tryEloPlus?.takeIf { it.applicable }
                                    ?.let { applyAssetAction(it.actionId) }
                            } catch (_: Throwable) {
                            }
                            if (!isTab) {
                                navigator.goBack(destination)
                            }
                        } else {
                            // Resets checkingOut on the current Loaded state rather than the
                            // captured one, so selection changes made meanwhile are kept.
                            updateStateOf<Loaded> {
                                // Only reset checking out when the payment needs to be started again.
                                copy(checkingOut = false)
                            }
                        }
                    }
                    state.copy(checkingOut = true)
                }
            }

            // Restoring runs in the background and the state stays unchanged.
            RestorePurchases -> {
                coroutineScope.launch {
                    productRepository.restorePurchases()
                }
                state
            }

            // Opens RedeemCode with a result flow and suspends until any result arrives. It then
            // re-reads the actor and leaves this screen only if the actor is now premium.
            RedeemCode -> {
                coroutineScope.launch {
                    val navigationResultFlow = navigationResult()
                    navigator.navigate(ScreenName.RedeemCode, result = navigationResultFlow)
                    navigationResultFlow.awaitAny() // wait for response
                    val actor = actorManager.actorUser()
                    if (actor.premium) {
                        navigator.goBack(destination)
                    }
                }
                null
            }

            else -> state
        }
    }

    /**
     * If no origin is available, it logs the screen class names of the first backstack and falls
     * back to UserProfileDisturber, so the purchase still proceeds.
     */
    private suspend fun subscriptionOrigin(): SubscriptionOrigin {
        origin?.let { return it }
        val backstack = navigator.navigatorController.state.firstOrNull()?.backstack
        logger.error { "missing subscription origin arg; backstack=${backstack?.joinToString { it.destination.screenName::class.java.simpleName }}" }
        return SubscriptionOrigin.UserProfileDisturber
    }

    /**
     * Uses the same checkout guard as Loaded. After a successful purchase it always goes back,
     * whatever isTab is. Other events keep the state.
     */
    private fun reduceTestingPeriodEnded(state: TestingPeriodEnded, event: Event): State? {
        return when (event) {
            is Checkout -> {
                if (state.checkingOut) {
                    state
                } else {
                    coroutineScope.launch {
                        if (productRepository.buyProduct(state.product, subscriptionOrigin())) {
                            navigator.goBack(destination)
                        } else {
                            updateStateOf<TestingPeriodEnded> {
                                // Only reset checking out when the payment needs to be started again.
                                copy(checkingOut = false)
                            }
                        }
                    }
                    state.copy(checkingOut = true)
                }
            }

            else -> state
        }
    }

    /**
     * Back, lifecycle, privacy and continue events are handled whatever the state is. All other
     * events are routed to the reducer for the current state.
     */
    override fun reduce(state: State, event: Event): State? {
        return when (event) {
            // TestingPeriodEnded ignores back. In Loaded, if the three-month product is selected
            // (compared by identity), back moves the selection to monthly instead of leaving. A
            // recovery flow stays on the screen, and every other case navigates back.
            HandleBack -> when (state) {
                is TestingPeriodEnded -> state

                is Loaded ->
                    if (state.selectedProduct === state.subscriptionProducts.threeMonths) {
                        state.copy(selectedProduct = state.subscriptionProducts.monthly)
                    } else if (args?.eloPlusRecovery ?: false) {
                        null
                    } else {
                        navigator.goBack(destination)
                        null
                    }
                else -> {
                    navigator.goBack(destination)
                    null
                }
            }

            // Cancelling first means a repeated Start restarts the observer instead of adding a
            // second one.
            Start -> {
                logger.debug { "OnStart" }

                job?.cancel()
                job = observe()
                null
            }

            Stop -> {
                logger.debug { "OnStop" }
                job?.cancel()
                job = null
                null
            }

            // Opens the privacy policy. Loaded and TestingPeriodEnded keep their state and other
            // states return null.
            ShowPrivacyPolicy -> {
                eloScreens.gotoPrivacyPolicy()
                when (state) {
                    is Loaded, is TestingPeriodEnded -> state
                    else -> null
                }
            }

            // The actor comes from Loaded, TestingPeriodEnded or Error, in that order. An Error
            // with a null actor, or any other state, returns the state without navigating.
            ContinueWithoutEloPlus -> {
                val actorState =
                    (state as? Loaded)?.actor ?: (state as? TestingPeriodEnded)?.actor
                    ?: (state as? Error)?.actor
                    ?: return state

                coroutineScope.launch {
                    // A configured expiry survey is shown before any navigation.
                    configManager.appConfiguration.surveyTokens.android?.eloPlusExpired?.let {
                        logger.info { "showing survey $it" }
                        eloScreens.showSurvey(it)
                    }
                    if (actorState.premium) {
                        navigator.goBack(destination)
                    } else {
                        // Null bookmarks count as 0. For example, 12 bookmarks with
                        // maxBookmarkCount 10 opens RetainGameBookmarks, while 10 goes back.
                        val bookmarks = actorState.gameBookmarks
                        if ((bookmarks?.size ?: 0) > actorState.maxBookmarkCount) {
                            navigator.navigate(ScreenName.RetainGameBookmarks, host = NavigationHost.Screen)
                        } else {
                            navigator.goBack(destination)
                        }
                    }
                }
                null
            }

            else -> when (state) {
                is Loaded -> reduceLoaded(state, event)
                is TestingPeriodEnded -> reduceTestingPeriodEnded(state, event)
                is IsEloPlus -> when (event) {
                    is ProductSelected -> state.copy(selectedProduct = event.product)
                    // Ignored while a purchase is running or when no product has been selected
                    // yet, since IsEloPlus starts with selectedProduct null.
                    Checkout -> {
                        if (state.checkingOut || state.selectedProduct == null) {
                            null
                        } else {
                            coroutineScope.launch {
                                if (productRepository.buyProduct(state.selectedProduct, subscriptionOrigin())) {
                                    if (!isTab) {
                                        navigator.goBack(destination)
                                    }
                                } else {
                                    // Clears checkingOut on the current IsEloPlus state so
                                    // Checkout can be sent again.
                                    updateStateOf<IsEloPlus> {
                                        // Only reset checking out when the payment needs to be started again.
                                        copy(checkingOut = false)
                                    }
                                }
                            }
                            state.copy(checkingOut = true)
                        }
                    }

                    else -> null
                }

                else -> null
            }
        }
    }

    /**
     * The actor is kept only when the current state is Loaded. Any other state produces Error with
     * a null actor. The recovery flag is read from args, just as eloPlusRecovery reads it.
     */
    override fun handleError(error: Throwable) {
        updateState { state -> (state as? Loaded)?.actor.let { State.Error(it, args?.eloPlusRecovery ?: false) } }
    }

    /**
     * Inputs to reduce. Only ProductSelected and ProductsSelected carry data: the new product or
     * product set.
     */
    sealed class Event {
        object Load : Event()

        data class ProductSelected(val product: SubscriptionProduct) : Event()

        object Checkout : Event()

        data class ProductsSelected(val products: SubscriptionProducts) : Event()

        object RestorePurchases : Event()

        object RedeemCode : Event()

        object Start : Event()
        object Stop : Event()
        object HandleBack : Event()
        object ShowPrivacyPolicy : Event()

        object ContinueWithoutEloPlus : Event()
    }


    /**
     * Routes the back press through reduce as HandleBack and always reports it as consumed, even
     * when reduce stays on the screen.
     */
    override fun handleBack(): Boolean {
        handleEvent(HandleBack)
        return true
    }

    /**
     * False when args is missing or does not request recovery.
     */
    internal val eloPlusRecovery: Boolean get() = args?.eloPlusRecovery == true


    sealed class State {
        object Loading : State()

        /**
         * actor is null when handleError ran while the state was not Loaded.
         */
        data class Error(
            val actor: User?,
            val isEloPlusRecovery: Boolean,
        ) : State()

        /**
         * subscriptionProducts defaults to premiumProducts. It is the set on display, and
         * HandleBack checks it, while premiumProducts keeps the Elo Plus set.
         */
        data class Loaded(
            val actor: User,
            val premiumProducts: SubscriptionProducts,
            val selectedProduct: SubscriptionProduct,
            val checkingOut: Boolean = false,
            val tryEloPlus: AssetAction? = null,
            val eloPlusRecovery: Boolean = false,
            val supporterProducts: SubscriptionProducts? = null,
            val subscriptionProducts: SubscriptionProducts = premiumProducts,
        ) : State()

        /**
         * Shown to premium actors. supporterSubscriptions is null for PremiumSupport, and
         * selectedProduct stays null until ProductSelected.
         */
        data class IsEloPlus(
            val actor: User,
            val accessLevel: AccessLevel,
            val supporterSubscriptions: SubscriptionProducts? = null,
            val selectedProduct: SubscriptionProduct? = null,
            /**
             * maps subscription periods to saved percentage
             */
            val savings: Map<SubscriptionPeriod, Int> = emptyMap(),
            val fundingProgress: FundingProgress? = null,
            val checkingOut: Boolean = false,
        ) : State()

        /**
         * Holds the one product that Checkout buys. Back presses are ignored in this state.
         */
        data class TestingPeriodEnded(
            val actor: User,
            val product: SubscriptionProduct,
            val checkingOut: Boolean = false,
        ) : State()

    }
}

/**
 * Builds the same Error as the catch in onActorChanged: the given actor plus the recovery flag.
 */
private suspend fun SubscriptionViewModel.errorStateFor(actor: User): State {
    return State.Error(actor, eloPlusRecovery)
}
