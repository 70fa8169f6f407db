/*
 * Registers dependency-injection definitions and screen builders for a group of screens through
 * the EloUiModule contract. create builds a Koin module with two kinds of entries. Shared services
 * are singletons, and one of them is built eagerly. Screen view models are factories that take a
 * NavigationDestination from the caller's parameters and their other dependencies from the
 * container. viewControllerFactory maps each ScreenName to a function that wraps a composable
 * screen in a ViewController for a given Context and LifecycleOwner.
 */
package com.obledex.app

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.onboarding.OnboardingRepository
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.popup.PopupManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.invitation.ui.ShareQRCodeViewContent
import com.obledex.app.session.DefaultSessionHandling
import com.obledex.app.session.SessionHandling
import com.obledex.app.ui.desktop.Desktop
import com.obledex.app.ui.desktop.DesktopViewModel
import com.obledex.app.ui.editimage.EditImage
import com.obledex.app.ui.editimage.EditImageViewModel
import com.obledex.app.ui.gameoftheweek.GameOfTheWeekViewModel
import com.obledex.app.ui.gameoftheweek.view.GameOfTheWeek
import com.obledex.app.ui.games.PoolMatchReward
import com.obledex.app.ui.games.PoolMatchRewardViewModel
import com.obledex.app.ui.loading.bloc.LoadingViewModel
import com.obledex.app.ui.loading.ui.LoadingScreen
import com.obledex.app.ui.main.MainViewModel
import com.obledex.app.ui.onboarding.DefaultOnboardingRepository
import com.obledex.app.ui.popup.DefaultPopupManager
import com.obledex.app.ui.rankings.bloc.RankingsViewModel
import com.obledex.app.ui.rankings.view.Rankings
import com.obledex.app.ui.shareinvitationlink.ShareInvitationLink
import com.obledex.app.ui.shareinvitationlink.ShareInvitationLinkViewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object LegacyModule : EloUiModule {

    /**
     * Koin resolves each get() from the type of the matching constructor parameter, so those types
     * may be defined in other loaded modules. Definitions are resolved lazily, so their order
     * inside this block does not matter.
     */
    override fun create(buildConfig: EloBuildConfig): Module = module {
        // single keeps one instance per container, so every consumer of MainViewModel shares the
        // same state, unlike the factory view models below.
        single { MainViewModel(get()) }
        single<PopupManager> { DefaultPopupManager(get()) }
        single<OnboardingRepository> { DefaultOnboardingRepository(get()) }
        // All eight arguments are looked up by parameter type. If any type has no definition in a
        // loaded module, resolution fails when this singleton is first requested.
        single {
            AuthenticationErrorHandling(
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
        // createdAtStart makes Koin build this instance when the container starts rather than on
        // first request. Its six dependencies must therefore be resolvable at startup, and a
        // missing one fails there.
        single<SessionHandling>(createdAtStart = true) {
            DefaultSessionHandling(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        // factory creates a new instance on every request. The caller must pass a
        // NavigationDestination in the parameters, otherwise params.get fails.
        factory { params ->
            EditImageViewModel(params.get<NavigationDestination>(), get(), get(), get())
        }
        factory { params ->
            LoadingViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
        factory { params -> RankingsViewModel(params.get<NavigationDestination>(), get(), get(), get(), get(), get()) }
        // This takes no caller parameters, as DesktopViewModel below does not either, so both can
        // be resolved without a NavigationDestination.
        factory { GameOfTheWeekViewModel(get(), get(), get()) }
        factory { params -> ShareInvitationLinkViewModel(params.get<NavigationDestination>(), get(), get()) }
        factory { DesktopViewModel(get(), get()) }
        // Like the other parameterised factories, the destination comes first from the caller and
        // the remaining six arguments come from the container.
        factory { params -> PoolMatchRewardViewModel(params.get<NavigationDestination>(), get(), get(), get(), get(), get(), get()) }
    }

    /**
     * Because this is declared with a getter, each read builds a fresh map and fresh lambdas.
     * Looking up a ScreenName without an entry gives null.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> get() {
        // Each lambda runs only when invoked, wrapping its composable through
        // composeViewController with the supplied Context and LifecycleOwner. Keys must stay
        // unique, because a repeated key in mapOf keeps only its last entry.
        return mapOf<ScreenName, (Context, LifecycleOwner) -> ViewController>(
            ScreenName.PoolMatchReward to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) { PoolMatchReward() }
            },
            ScreenName.EditImage to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) { EditImage() }
            },
            ScreenName.Loading to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) { LoadingScreen() }
            },
            ScreenName.Rankings to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) { Rankings() }
            },
            ScreenName.GameOfTheWeek to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) { GameOfTheWeek() }
            },
            ScreenName.ShareInvitationLink to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) { ShareInvitationLink() }
            },
            ScreenName.Desktop to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) { Desktop() }
            },
            ScreenName.ShareQRCode to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) { ShareQRCodeViewContent() }
            },
        )
    }

}
