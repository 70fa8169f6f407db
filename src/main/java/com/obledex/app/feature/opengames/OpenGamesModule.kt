/*
 * Wires up two screens, the open-games list and the actor-inactive tutorial. `create` builds a
 * Koin module that supplies each screen's view model. `viewControllerFactory` maps each
 * `ScreenName` to a lambda that wraps the matching composable in a compose view controller.
 */
package com.obledex.app.feature.opengames

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.opengames.ui.actorinactivetutorial.ActorInactiveTutorial
import com.obledex.app.feature.opengames.ui.actorinactivetutorial.ActorInactiveTutorialViewModel
import com.obledex.app.feature.opengames.ui.opengames.OpenGames
import com.obledex.app.feature.opengames.ui.opengames.OpenGamesViewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object OpenGamesModule : EloUiModule {

    override fun create(
        buildConfig: EloBuildConfig
    ): Module = module {
        // `factory` makes a new view model on every request. The caller must pass a
        // `NavigationDestination` as a parameter, and every other dependency is resolved from the
        // container.
        factory { params ->
            OpenGamesViewModel(
                params.get<NavigationDestination>(),
                application = get(),
                voiceChatUseCases = get(),
                context = get(),
                challengeManager = get(),
                chatManager = get()
            )
        }

        // Same pattern as above, except this view model takes a navigator and an application scope
        // in place of the chat and challenge managers.
        factory { params ->
            ActorInactiveTutorialViewModel(
                params.get<NavigationDestination>(),
                context = get(),
                navigator = get(),
                applicationScope = get()
            )
        }
    }

    /**
     * Each lambda is called with the host's context and lifecycle owner to build that screen's
     * controller.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = mapOf(
        ScreenName.OpenGames to
                { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { OpenGames() } },
        ScreenName.ActorInactiveTutorial to
                { context: Context, lifecycleOwner: LifecycleOwner -> composeViewController(context, lifecycleOwner) { ActorInactiveTutorial() } }
    )
}
