/*
 * Plugs the news feature into the app. It maps two screen names to Compose view controllers,
 * declares the Koin bindings that news screens and background work resolve, and sets up the news
 * card campaign on start. start pulls NewsManager and the campaign's dependencies from the
 * container, so the module from create must already be loaded when start runs.
 */
package com.obledex.app.feature.news

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.customcard.CustomCardManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.news.customcard.domain.NewsCustomCardCampaign
import com.obledex.app.feature.news.data.repository.DefaultNewsManager
import com.obledex.app.feature.news.domain.repository.NewsManager
import com.obledex.app.feature.news.domain.usecase.LatestNewsUseCase
import com.obledex.app.feature.news.mappers.NewsItemMapper
import com.obledex.app.feature.news.mappers.impl.DefaultLoadNewsItemsUseCase
import com.obledex.app.feature.news.customcard.ui.NewsCustomCard
import com.obledex.app.feature.news.screen.ui.News
import com.obledex.app.feature.news.screen.ui.NewsViewModel

import com.squareup.moshi.Moshi

import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.module

object NewsFeatureModule : EloUiModule {

    /**
     * Adds no news-specific adapters; it only runs the interface's default setup.
     */
    override fun initMoshi(
        builder: Moshi.Builder,
        classes: Map<String, Class<*>>,
        otherClasses: Map<String, Class<*>>
    ) {
        super.initMoshi(builder, classes, otherClasses)
    }

    /**
     * Each lambda builds a fresh controller whenever its screen is requested, so no controller is
     * shared between navigations.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> =
        mapOf(
            ScreenName.News to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) { News() }
            },
            ScreenName.NewsCustomCard to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) { NewsCustomCard() }
            }
        )

    override fun create(buildConfig: EloBuildConfig): Module {
        return module {
            // Declared as single, so one mapper is shared; the Resources object is captured from
            // the Context when the mapper is first created.
            single<NewsItemMapper> {
                DefaultLoadNewsItemsUseCase(
                    userManager = get(),
                    resources = get<Context>().resources
                )
            }

            // One shared manager, with every dependency resolved from the container when the
            // singleton is first requested.
            single<NewsManager> {
                DefaultNewsManager(
                    applicationScope = get(),
                    dataDao = get(),
                    httpClient = get(),
                    jsonUtils = get(),
                    configManager = get(),
                    actorsManager = get(),
                    buildConfig = get(),
                    applicationLifecycle = get(),
                    eloUrls = get()
                )
            }

            single {
                LatestNewsUseCase(
                    newsManager = get(),
                    eloActivity = get()
                )
            }

            // Declared as factory, so every injection gets a new view model; destination comes
            // from the injection parameters, so callers must pass it.
            factory<NewsViewModel> {
                NewsViewModel(
                    destination = it.get(),
                    navigation = get(),
                    newsManager = get(),
                    newsItemMapper = get(),
                    context = get(),
                    eloActivity = get()
                )
            }
        }
    }

    override suspend fun start(koin: Koin) {
        // The campaign is built directly rather than bound in the module, so only
        // CustomCardManager holds it.
        val campaign = NewsCustomCardCampaign(
            newsManager = koin.get(),
            applicationScope = koin.get(),
            scoringManager = koin.get(),
            actorsManager = koin.get(),
            navigation = koin.get(),
            cardStack = koin.get()
        )

        // registration CustomCards campaign
        koin.get<CustomCardManager>().addCampaign("news-cc", campaign)

        // create the news manager singleton
        koin.get<NewsManager>()
    }

}
