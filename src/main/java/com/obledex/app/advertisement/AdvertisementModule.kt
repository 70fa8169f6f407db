/*
 * Wires the advertisement feature into Koin. It registers singletons for the ad manager, the
 * configuration repository, the advertisement bloc and three use cases, plus a per-request factory
 * for the ad break view model. On startup the manager and the bloc are resolved eagerly, and the
 * ad break observer use case is launched on the application scope so it runs apart from any
 * screen. The AdBreak screen is mapped to a Compose view controller, and dev builds get a fixed
 * configuration in place of the default repository.
 */
package com.obledex.app.advertisement

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.advertisement.api.AdvertisementManager
import com.obledex.app.advertisement.data.repository.DefaultAdvertisementConfigurationRepository
import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.advertisement.domain.AdvertisementBloc
import com.obledex.app.advertisement.domain.ObjectBoxAdvertisementStateRepository
import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration
import com.obledex.app.advertisement.domain.repository.AdvertisementConfigurationRepository
import com.obledex.app.advertisement.domain.usecases.AdBreakObserverUseCase
import com.obledex.app.advertisement.domain.usecases.BuyAdFreeUseCase
import com.obledex.app.advertisement.domain.usecases.EloPlusPromotionUseCase
import com.obledex.app.advertisement.impl.AdMobAdvertisementManager
import com.obledex.app.advertisement.ui.adbreak.AdBreak
import com.obledex.app.advertisement.ui.adbreak.AdBreakViewModel
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.screen.ScreenName
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.dsl.module

object AdvertisementModule : EloUiModule {

    override fun create(buildConfig: EloBuildConfig) = module {
        single<AdvertisementManager> {
            AdMobAdvertisementManager(
                buildConfig,
                get(),
                get(),
                get()
            )
        }
        // The flavor check runs once, when the singleton is first created. Dev gets a constant
        // configuration, while every other flavor uses DefaultAdvertisementConfigurationRepository
        // built from two injected dependencies.
        single<AdvertisementConfigurationRepository> {
            if (buildConfig.flavor == BuildFlavor.Dev) {
                // Fixed configuration for dev builds
                object : AdvertisementConfigurationRepository {
                    /**
                     * Both value and get() hand out this one instance, so dev builds always see
                     * the same trigger and jewels ad parameters.
                     */
                    private val configuration = AdvertisementConfiguration(
                        triggerParameters = AdvertisementConfiguration.TriggerParameters(
                            minUnits = 100,
                            ticketGiftProbability = 1.0f,
                        ),
                        jewelsAdParameters = AdvertisementConfiguration.JewelsAdParameters(
                            maxAds = 3,
                            cooldownInMinutes = 2,
                        ),
                    )

                    /**
                     * The MutableStateFlow is exposed only as StateFlow and never written here, so
                     * collectors receive the fixed configuration and no later updates.
                     */
                    override val value: StateFlow<AdvertisementConfiguration> =
                        MutableStateFlow(configuration)

                    override suspend fun get(): AdvertisementConfiguration = configuration
                }
            } else {
                DefaultAdvertisementConfigurationRepository(
                    get(),
                    get(),
                )
            }
        }
        single<Advertisement> {
            // The state repository is built directly with the application scope instead of being
            // resolved from Koin, so it belongs only to this bloc singleton.
            val advertisementStateRepository = ObjectBoxAdvertisementStateRepository(get<ApplicationScope>())
            AdvertisementBloc(
                get(),
                get(),
                get(),
                advertisementStateRepository,
                get(),
                get(),
                get(),
                get()
            ).apply {
                // Because start runs inside apply while the singleton is being created, the bloc
                // is started the first time anything resolves Advertisement. Both of its arguments
                // come from the container.
                start(
                    get(),
                    get()
                )
            }
        }
        single {
            AdBreakObserverUseCase(
                get(),
                get(),
                get()
            )
        }
        single {
            BuyAdFreeUseCase(
                get(),
                get(),
                get(),
                get(),
            )
        }

        single {
            EloPlusPromotionUseCase(
                get(),
                get(),
                get(),
                get(),
            )
        }

        // A factory builds a new view model on each request. Its first argument is read from the
        // injection parameters through it.get(), so callers must pass it, and the rest come from
        // the container.
        factory {
            AdBreakViewModel(
                it.get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
    }

    override suspend fun start(koin: Koin) {
        // Create these eagerly so they are set up before anything else needs them
        koin.get<AdvertisementManager>()
        // Resolving Advertisement here triggers the start call in its definition above.
        koin.get<Advertisement>()
        val scope = koin.get<ApplicationScope>()
        val adBreakObserverUseCase = koin.get<AdBreakObserverUseCase>()
        // The use case is invoked inside a coroutine on the application scope, so start returns
        // without waiting for it.
        scope.launch {
            adBreakObserverUseCase()
        }
    }

    /**
     * Each entry builds the screen's controller on demand from the given context and lifecycle
     * owner. AdBreak is rendered through a Compose-backed controller.
     */
    override val viewControllerFactory = mapOf<ScreenName, (Context, LifecycleOwner) -> ViewController>(
        ScreenName.AdBreak to { context, lifecycle -> composeViewController(context = context, lifecycleOwner = lifecycle, content = { AdBreak() }) }
    )

    override fun initMoshi(
        builder: Moshi.Builder,
        typeMapping: Map<String, Class<*>>,
        subTypeMapping: Map<String, Class<*>>
    ) {
        // Only the interface default runs, so this module adds no Moshi adapters or type mappings
        // of its own.
        super.initMoshi(builder, typeMapping, subTypeMapping)
    }

}
