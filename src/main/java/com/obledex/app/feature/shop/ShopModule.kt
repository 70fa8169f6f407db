/*
 * Wires the shop feature into the app. Its Koin module holds singletons for data sources,
 * preferences, repositories and use cases, plus view model factories that take a
 * NavigationDestination when they are resolved. A map turns each shop ScreenName into a
 * Compose-backed ViewController built for a given Context and LifecycleOwner. start launches the
 * startup jobs on the application scope. shopProductUri builds image URIs for shop products.
 */
package com.obledex.app.feature.shop

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner

import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.GetDecorationAssetUseCase
import com.obledex.app.feature.shop.data.remote.RemoteDecorationAssetDataSource
import com.obledex.app.feature.shop.data.repository.DefaultDecorationAssetRepository
import com.obledex.app.feature.shop.data.repository.DefaultShopPreferences
import com.obledex.app.feature.shop.domain.repository.DecorationAssetRepository
import com.obledex.app.feature.shop.domain.repository.ShopPreferences
import com.obledex.app.feature.shop.domain.usecase.BuyDecorationAssetUseCase
import com.obledex.app.feature.shop.domain.usecase.BuyProductUseCase
import com.obledex.app.feature.shop.domain.usecase.DecorationAssetUnlockedUseCase
import com.obledex.app.feature.shop.domain.usecase.DecorationAssetsNotificationUseCase
import com.obledex.app.feature.shop.domain.usecase.DefaultGetDecorationAssetUseCase
import com.obledex.app.feature.shop.domain.usecase.GetOffersUseCase
import com.obledex.app.feature.shop.domain.usecase.JewelsAdCountUseCase
import com.obledex.app.feature.shop.domain.usecase.JewelsGiftUseCase
import com.obledex.app.feature.shop.domain.usecase.LoadActorDecorationAssetsUseCase
import com.obledex.app.feature.shop.domain.usecase.LoadJewelsTransactionsUseCase
import com.obledex.app.feature.shop.domain.usecase.PresentJewelsRewardProgressUseCase
import com.obledex.app.feature.shop.domain.usecase.PresentOfferUseCase
import com.obledex.app.feature.shop.domain.usecase.SetAvatarDecorationAssetUseCase
import com.obledex.app.feature.shop.domain.usecase.SetProfileHeaderAssetUseCase
import com.obledex.app.feature.shop.domain.usecase.ShopNotificationsUseCase
import com.obledex.app.feature.shop.ui.actordecorationassets.ActorDecorationAssets
import com.obledex.app.feature.shop.ui.actordecorationassets.ActorDecorationAssetsViewModel
import com.obledex.app.feature.shop.ui.buydecorationasset.BuyDecorationAsset
import com.obledex.app.feature.shop.ui.decorationassets.DecorationAssets
import com.obledex.app.feature.shop.ui.jewelsreward.JewelsReward
import com.obledex.app.feature.shop.ui.jewelsrewardprogress.JewelsRewardProgressPopup
import com.obledex.app.feature.shop.ui.jewelstransactions.JewelsTransactions
import com.obledex.app.feature.shop.ui.offer.Offer
import com.obledex.app.feature.shop.ui.shop.Shop
import com.obledex.app.feature.shop.ui.buydecorationasset.BuyDecorationAssetViewModel
import com.obledex.app.feature.shop.ui.decorationassets.DecorationAssetsViewModel
import com.obledex.app.feature.shop.ui.jewelsreward.JewelsRewardViewModel
import com.obledex.app.feature.shop.ui.jewelsrewardprogress.JewelsRewardProgressViewModel
import com.obledex.app.feature.shop.ui.jewelstransactions.JewelsTransactionsViewModel
import com.obledex.app.feature.shop.ui.offer.OfferViewModel
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopDecorationAssetsViewModel
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel
import com.obledex.app.ui.assets.AssetUris
import com.squareup.moshi.Moshi

import kotlinx.coroutines.launch

import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * A singleton object, so the same definitions, screen map and startup hook serve every caller.
 * create, viewControllerFactory, initMoshi and start override EloUiModule members.
 */
object ShopModule : EloUiModule {

    /**
     * buildConfig is not read in this body, so the same definitions are registered whatever it
     * holds.
     */
    override fun create(buildConfig: EloBuildConfig): Module = module {
        // single creates one instance per Koin container on first resolution and reuses it
        // afterwards. Each get() resolves a constructor argument by the type it is expected to
        // have.
        single {
            RemoteDecorationAssetDataSource(get())
        }
        // The binding is registered under the ShopPreferences interface, so callers must ask for
        // ShopPreferences. A request for the concrete DefaultShopPreferences type does not match
        // this definition.
        single<ShopPreferences> {
            DefaultShopPreferences(get())
        }
        // The repository is exposed only through the DecorationAssetRepository interface, in the
        // same way as the preferences above.
        single<DecorationAssetRepository> {
            DefaultDecorationAssetRepository(get())
        }
        single {
            JewelsAdCountUseCase(get(), get())
        }
        single {
            // start resolves this singleton at launch. Because it is a single, any other consumer
            // that resolves this type gets the same instance.
            PresentJewelsRewardProgressUseCase(
                get(),
                get(),
                get(),
                get(),
            )
        }
        // Also resolved by start, inside its own coroutine, so the instance used at startup is the
        // one shared with any other injection of this type.
        single {
            PresentOfferUseCase(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        single {
            GetOffersUseCase(
                get(),
                get(),
                get(),
            )
        }
        single {
            LoadJewelsTransactionsUseCase(get())
        }
        single {
            BuyProductUseCase(get(), get(), get())
        }
        single {
            LoadActorDecorationAssetsUseCase(
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        single {
            BuyDecorationAssetUseCase(
                get(),
                get(),
                get(),
            )
        }
        single {
            SetProfileHeaderAssetUseCase(get())
        }
        single {
            SetAvatarDecorationAssetUseCase(get())
        }
        // Bound to the core GetDecorationAssetUseCase interface, so any code that resolves that
        // interface type from this container gets this shop implementation.
        single<GetDecorationAssetUseCase> {
            DefaultGetDecorationAssetUseCase(get())
        }
        single {
            ShopNotificationsUseCase(
                get(),
                get(),
                get(),
            )
        }
        single {
            DecorationAssetsNotificationUseCase(
                get(),
                get(),
            )
        }
        single {
            JewelsGiftUseCase(
                get(),
                get(),
                get(),
            )
        }
        single {
            // A singleton whose start() is launched by the module's start hook.
            DecorationAssetUnlockedUseCase(
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }

        // ViewModels
        factory { params ->
            ShopViewModel(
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
                get(),
                get(),
            )
        }
        // factory builds a new instance on every resolution. params.get<NavigationDestination>()
        // reads the destination from the parameters passed at resolution time. If the caller
        // passes none, resolution fails with an error instead of producing a view model.
        factory { params ->
            JewelsRewardViewModel(
                params.get<NavigationDestination>(),
            )
        }
        // Receives the destination plus five injected dependencies. Like every factory here, it
        // yields a fresh instance each time.
        factory { params ->
            JewelsRewardProgressViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        factory { params ->
            OfferViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        // Needs a NavigationDestination parameter, like the other parameterised factories.
        factory { params ->
            JewelsTransactionsViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
            )
        }
        // The only view model factory here that reads no parameters. It can therefore be resolved
        // without a NavigationDestination.
        factory {
            ShopDecorationAssetsViewModel(
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        // The argument order must match the constructor. Each get() is resolved by the type at its
        // position, so reordering arguments changes which dependency each parameter receives.
        factory { params ->
            DecorationAssetsViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        factory { params ->
            BuyDecorationAssetViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        factory { params ->
            ActorDecorationAssetsViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
            )
        }
    }

    /**
     * Each entry is a lambda, so every call builds a new ViewController hosting the named
     * composable for the given context and lifecycle owner. A ScreenName absent from this map gets
     * null from a map lookup.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = mapOf(
        ScreenName.Shop to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) {
                Shop()
            }
        },
        ScreenName.JewelsReward to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) {
                JewelsReward()
            }
        },
        ScreenName.JewelsRewardProgress to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) {
                JewelsRewardProgressPopup()
            }
        },
        ScreenName.JewelsTransactions to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) {
                JewelsTransactions()
            }
        },
        ScreenName.DecorationAssets to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) {
                DecorationAssets()
            }
        },
        ScreenName.ActorDecorationAssets to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) { ActorDecorationAssets() }
        },
        ScreenName.BuyDecorationAsset to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) {
                BuyDecorationAsset()
            }
        },
        ScreenName.Offer to { context, lifecycleOwner ->
            composeViewController(
                context,
                lifecycleOwner,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ),
            ) {
                // This is the only controller given explicit layout params. Its width matches the
                // parent and its height wraps the content, so the offer takes only the vertical
                // space it needs. The other entries use composeViewController's default params.
                Offer()
            }
        },
    )

    /**
     * Only forwards to the EloUiModule default, so this module adds no Moshi adapters of its own
     * here.
     */
    override fun initMoshi(
        builder: Moshi.Builder,
        classes: Map<String, Class<*>>,
        otherClasses: Map<String, Class<*>>
    ) {
        super.initMoshi(builder, classes, otherClasses)
    }

    /**
     * start returns once the three coroutines are launched; it does not wait for them to finish.
     * Each one runs independently on ApplicationScope, so a slow or suspended job does not hold up
     * the others.
     */
    override suspend fun start(koin: Koin) {
        val scope = koin.get<ApplicationScope>()
        // This use case is resolved before launching, so a missing definition throws from start
        // itself. PresentOfferUseCase, by contrast, is resolved inside its coroutine, so a failure
        // there surfaces in that coroutine.
        val presentJewelsRewardProgressUseCase = koin.get<PresentJewelsRewardProgressUseCase>()
        scope.launch {
            presentJewelsRewardProgressUseCase()
        }
        scope.launch {
            val presentOfferUseCase = koin.get<PresentOfferUseCase>()
            // Receives the launched coroutine's own scope (this), so anything it starts in that
            // scope is a child of this job. It runs before present() in the same coroutine.
            presentOfferUseCase.observeWelcomeOffer(this)
            presentOfferUseCase.present()
        }
        // Resolved outside the coroutine, like the progress use case, so a resolution failure
        // surfaces from start itself.
        val decorationAssetUnlockedUseCase = koin.get<DecorationAssetUnlockedUseCase>()
        scope.launch {
            decorationAssetUnlockedUseCase.start()
        }
    }

    /**
     * The product number is inserted into the path as is. For example, product 3 passes
     * "shop/shop3.webp" to AssetUris.create, and -2 would pass "shop/shop-2.webp".
     */
    fun shopProductUri(product: Int): String = AssetUris.create("shop/shop$product.webp")
}
