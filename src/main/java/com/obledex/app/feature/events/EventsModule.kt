/*
 * Registers the events feature with Koin: ShowEventMatchesUseCase as a singleton, and
 * DefaultLatestEventAchievementsUseCase bound to its interface. The feature adds no view
 * controllers. On start, it launches the match use case once in the application scope.
 */
package com.obledex.app.feature.events

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.events.domain.usecases.DefaultLatestEventAchievementsUseCase
import com.obledex.app.feature.events.domain.usecases.LatestEventAchievementsUseCase
import com.obledex.app.feature.events.domain.usecases.ShowEventMatchesUseCase

import kotlinx.coroutines.launch

import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.module

object EventsModule : EloUiModule {
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = emptyMap()

    override fun create(buildConfig: EloBuildConfig): Module = module {
        single {
            // The four arguments are resolved by type from the Koin graph. This module must be
            // loaded before start, or koin.get cannot find the use case.
            ShowEventMatchesUseCase(get(), get(), get(), get())
        }

        single<LatestEventAchievementsUseCase> {
            DefaultLatestEventAchievementsUseCase(get(), get(), get())
        }
    }

    override suspend fun start(koin: Koin) {
        koin.get<ApplicationScope>().launch {
            // Because launch returns at once, start completes without waiting for the use case to
            // finish.
            koin.get<ShowEventMatchesUseCase>().invoke()
        }
    }
}
