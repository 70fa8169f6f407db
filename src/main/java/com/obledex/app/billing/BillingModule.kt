/*
 * Wires the billing feature into the app. It maps billing screen names to Compose-backed view
 * controllers, registers billing objects in a Koin module, starts background billing work once the
 * app is up, and adds Moshi adapters for billing JSON. Objects are layered: data sources feed the
 * two repositories, use cases sit on top of those, and view models are built from use cases plus a
 * NavigationDestination supplied by the caller. The module from create has to be loaded before
 * start runs, because start resolves its use cases and repository from the same Koin container.
 */
package com.obledex.app.billing

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.billing.data.datasource.ShopDataSource
import com.obledex.app.billing.data.datasource.adapty.AdaptyShopDataSource
import com.obledex.app.billing.data.datasource.dev.DevShopDataSource
import com.obledex.app.billing.data.datasource.local.LocalProductDataSource
import com.obledex.app.billing.data.datasource.remote.RemoteAssetApi
import com.obledex.app.billing.data.datasource.remote.RemoteAssetDataSource
import com.obledex.app.billing.data.datasource.remote.RemoteHeartsDataSource
import com.obledex.app.billing.data.repository.DefaultHeartsRepository
import com.obledex.app.billing.data.repository.DefaultProductRepository
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.models.ProductTag
import com.obledex.app.billing.domain.repository.HeartsRepository
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ActorAccessStatusUseCase
import com.obledex.app.billing.domain.usecases.ApplyAssetActionUseCase
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.billing.domain.usecases.DefaultApplyAssetActionUseCase
import com.obledex.app.billing.domain.usecases.DefaultCheckSufficientHoldingAmountUseCase
import com.obledex.app.billing.domain.usecases.DefaultGetHoldingsUseCase
import com.obledex.app.billing.domain.usecases.EloPlusUpdaterUseCase
import com.obledex.app.billing.domain.usecases.GetFundingProgressUseCase
import com.obledex.app.billing.domain.usecases.GetHeartsCountUseCase
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.billing.domain.usecases.GetLastPurchaseUseCase
import com.obledex.app.billing.domain.usecases.GetSubscriptionStatusUseCase
import com.obledex.app.billing.domain.usecases.GetSupportSubscriptionConfigurationUseCase
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.billing.domain.usecases.ObserveTransactionsUseCase
import com.obledex.app.billing.domain.usecases.PresentEloPlusRecoveryUseCase
import com.obledex.app.billing.domain.usecases.PresentUnseenTransactionsUseCase
import com.obledex.app.billing.domain.usecases.StartMatchCostUseCase
import com.obledex.app.billing.domain.usecases.StartMatchOfferCostUseCase
import com.obledex.app.billing.domain.usecases.StreamHoldingsUseCase
import com.obledex.app.billing.domain.usecases.UnlockJewelsUseCase
import com.obledex.app.billing.domain.usecases.UpdateAdaptyProfileUseCase
import com.obledex.app.billing.ui.collectjewels.CollectJewels
import com.obledex.app.billing.ui.collectjewels.CollectJewelsViewModel
import com.obledex.app.billing.ui.funding.FundingScreen
import com.obledex.app.billing.ui.funding.FundingViewModel
import com.obledex.app.billing.ui.jewelscredit.JewelsCredit
import com.obledex.app.billing.ui.redeemcode.RedeemCode
import com.obledex.app.billing.ui.redeemcode.RedeemCodeViewModel
import com.obledex.app.billing.ui.subscription.Subscription
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel
import com.obledex.app.billing.ui.subscriptiondetails.SubscriptionDetails
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.core.logging.EloLogger
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.module

object BillingModule : EloUiModule {

    private val logger = EloLogger()

    /**
     * Each entry is a builder lambda rather than a controller, so every lookup-and-call produces a
     * new controller that hosts the named composable for the given context and lifecycle owner. A
     * screen name with no entry here, for example anything outside these six, gets no billing
     * controller from this map.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> =
        mapOf(
            ScreenName.Subscription to { ctx: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(ctx, lifecycleOwner) { Subscription() }
            },
            ScreenName.SubscriptionDetails to { ctx: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(ctx, lifecycleOwner) { SubscriptionDetails() }
            },
            ScreenName.RedeemCode to { ctx: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(ctx, lifecycleOwner) { RedeemCode() }
            },
            ScreenName.CollectJewels to { ctx: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(ctx, lifecycleOwner) { CollectJewels() }
            },
            ScreenName.JewelsCredit to { ctx: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(ctx, lifecycleOwner) { JewelsCredit() }
            },
            ScreenName.Funding to { ctx: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(ctx, lifecycleOwner) { FundingScreen() }
            },
        )

    /**
     * Every task here except the unseen-transactions call is launched into the application scope,
     * and launch returns at once. So start returns before those tasks finish, and they run
     * concurrently with no ordering guarantee among themselves.
     */
    override suspend fun start(koin: Koin) {
        with(koin) {
            val scope = get<ApplicationScope>()
            // The use case is resolved inside the coroutine, so its construction, and that of its
            // dependencies, happens on the launched coroutine rather than in start itself.
            scope.launch {
                val eloPlusUpdater = get<EloPlusUpdaterUseCase>()
                eloPlusUpdater()
            }
            scope.launch {
                val eloPlusRecovery = get<PresentEloPlusRecoveryUseCase>()
                eloPlusRecovery()
            }
            // This use case is not launched here. It is invoked directly with the scope, so it
            // runs in start's own flow between the two launches and decides for itself what to run
            // in that scope.
            get<PresentUnseenTransactionsUseCase>().invoke(scope)
            scope.launch {
                val updateAdaptyProfile = get<UpdateAdaptyProfileUseCase>()
                updateAdaptyProfile()
            }
            scope.launch {
                val repository = get<ProductRepository>()
                // Requests paywalls for every PaywallType value at once. The returned value is
                // discarded, so the call matters only for its effect on the repository.
                repository.getPaywalls(PaywallType.values().toList())
            }
        }
    }

    /**
     * Definitions declared with single are built once per container, on first request, unless
     * marked otherwise. Those declared with factory are built anew on every request. Each bare
     * get() resolves a constructor argument by its declared type from this or another loaded
     * module.
     */
    override fun create(buildConfig: EloBuildConfig): Module = module {
        single<RemoteAssetDataSource> {
            RemoteAssetDataSource(
                get(),
            )
        }

        single<ShopDataSource> {
            // Both Live and Dev builds use the Adapty-backed data source with three dependencies.
            // Only flavors outside those two fall through to DevShopDataSource, which needs four,
            // so a Dev build does not get DevShopDataSource.
            when (buildConfig.flavor) {
                BuildFlavor.Live,
                BuildFlavor.Dev,
                -> AdaptyShopDataSource(get(), get(), get())

                else -> DevShopDataSource(get(), get(), get(), get())
            }
        }

        single<LocalProductDataSource> {
            LocalProductDataSource(
                get(),
            )
        }

        single<RemoteHeartsDataSource> {
            RemoteHeartsDataSource(
                get(),
            )
        }

        // createdAtStart makes Koin build this repository eagerly when the container starts,
        // unlike the other singles here. Its four dependencies must therefore be resolvable at
        // startup, not just on first use.
        single<ProductRepository>(createdAtStart = true) {
            DefaultProductRepository(
                get(),
                get(),
                get(),
                get(),
            )
        }

        single<HeartsRepository> {
            DefaultHeartsRepository(
                get(),
                get(),
                get(),
                get(),
            )
        }

        // UseCases
        single<ApplyAssetActionUseCase> {
            DefaultApplyAssetActionUseCase(
                get(),
            )
        }

        single<GetHoldingsUseCase> {
            DefaultGetHoldingsUseCase(
                get(),
            )
        }

        single<StreamHoldingsUseCase> {
            // The anonymous object calls get on the definition's scope at every invoke instead of
            // holding a reference. Since ProductRepository is a single, each call reaches the same
            // instance, and each invoke returns the repository's streamHoldings flow.
            object : StreamHoldingsUseCase {
                override fun invoke(): Flow<List<Holding>> = get<ProductRepository>().streamHoldings()
            }
        }

        single<EloPlusUpdaterUseCase> {
            // EloPlusUpdaterUseCase is registered under its own class rather than an interface, as
            // are the other use cases below that have no Default implementation.
            EloPlusUpdaterUseCase(
                get(),
                get(),
                get(),
                get(),
            )
        }

        single<CheckSufficientHoldingAmountUseCase> {
            DefaultCheckSufficientHoldingAmountUseCase(
                get(),
                get(),
                get(),
                get(),
            )
        }

        single<UnlockJewelsUseCase> {
            UnlockJewelsUseCase(
                get(),
                get(),
                get(),
                get(),
            )
        }

        single<ObserveAssetUseCase> {
            ObserveAssetUseCase(
                get(),
            )
        }

        single<ObserveTransactionsUseCase> {
            ObserveTransactionsUseCase(
                get(),
                get(),
            )
        }

        single<PresentUnseenTransactionsUseCase> {
            // Resolved by start and given the application scope there, so this single is first
            // created at startup unless something requests it earlier.
            PresentUnseenTransactionsUseCase(
                get(),
                get(),
                get(),
            )
        }

        single<PresentEloPlusRecoveryUseCase> {
            PresentEloPlusRecoveryUseCase(
                get(),
                get(),
                get(),
            )
        }

        single<UpdateAdaptyProfileUseCase> {
            UpdateAdaptyProfileUseCase(
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }

        single<StartMatchOfferCostUseCase> {
            StartMatchOfferCostUseCase(
                get(),
                get(),
                get(),
                get(),
            )
        }

        single<StartMatchCostUseCase> {
            StartMatchCostUseCase(
                get(),
                get(),
                get(),
            )
        }

        single<ActorAccessStatusUseCase> {
            ActorAccessStatusUseCase(
                get(),
            )
        }

        single<GetSubscriptionStatusUseCase> {
            GetSubscriptionStatusUseCase(
                get(),
                get(),
            )
        }

        single<GetFundingProgressUseCase> {
            GetFundingProgressUseCase(
                get(),
                get(),
                get(),
            )
        }

        single<GetLastPurchaseUseCase> {
            GetLastPurchaseUseCase(
                get(),
            )
        }

        single<GetSupportSubscriptionConfigurationUseCase> {
            GetSupportSubscriptionConfigurationUseCase(
                get(),
                get(),
            )
        }

        single<GetHeartsCountUseCase> {
            GetHeartsCountUseCase(
                get(),
            )
        }

        // ViewModels
        factory<SubscriptionViewModel> { params ->
            SubscriptionViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        // Each view model factory takes its NavigationDestination from the parameters passed at
        // resolution time. Resolving one of these view models without supplying a
        // NavigationDestination parameter makes Koin fail to build it. All other arguments come
        // from the container.
        factory<RedeemCodeViewModel> { params ->
            RedeemCodeViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        factory<CollectJewelsViewModel> { params ->
            CollectJewelsViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
            )
        }
        factory<FundingViewModel> { params ->
            FundingViewModel(
                params.get<NavigationDestination>(),
                get(),
            )
        }
    }

    /**
     * Moshi gives adapters added earlier precedence over those added later. That means the two
     * adapters registered first here take priority over anything added for the same types by the
     * calls after them.
     */
    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        // Both sealed types use the same adapter class, each paired with its own Unknown member
        // passed as the default.
        builder
            .add(
                Asset::class.java,
                SealedEnumClassAdapter(
                    clazz = Asset::class,
                    default = Asset::Unknown,
                )
            )
            .add(
                ProductTag::class.java,
                SealedEnumClassAdapter(
                    clazz = ProductTag::class,
                    default = ProductTag::Unknown,
                )
            )

        // The two remote classes receive the same builder and the shared command and event maps,
        // so each can add its own adapters and entries to them. They run after the adapters above.
        RemoteAssetApi.initMoshi(builder, commandDataMap, eventDataMap)
        RemoteHeartsDataSource.initMoshi(builder, commandDataMap, eventDataMap)
    }
}
