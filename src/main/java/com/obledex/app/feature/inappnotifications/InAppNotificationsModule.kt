/*
 * Wires the in-app notifications feature into the app. It registers singleton use cases and
 * managers, plus a per-request friendship view model, with Koin. It also starts the actor
 * notifications manager once the app starts, and maps the Friendship screen to a Compose-backed
 * view controller. The start hook depends on the module built by create being loaded, since it
 * looks its manager up in Koin.
 */
package com.obledex.app.feature.inappnotifications

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.inappnotifications.domain.manager.ActorNotificationsManager
import com.obledex.app.feature.inappnotifications.domain.manager.FriendshipManager
import com.obledex.app.feature.inappnotifications.domain.manager.InAppNotificationManager
import com.obledex.app.feature.inappnotifications.domain.usecases.ActiveMatchNotificationsUseCase
import com.obledex.app.feature.inappnotifications.domain.usecases.NewMessageNotificationsUseCase
import com.obledex.app.feature.inappnotifications.domain.usecases.OnlineNotificationsUseCase
import com.obledex.app.feature.inappnotifications.domain.usecases.PoolMatchNotificationsUseCase
import com.obledex.app.feature.inappnotifications.domain.usecases.TournamentNotificationsUseCase
import com.obledex.app.feature.inappnotifications.ui.friendship.bloc.FriendshipViewModel
import com.obledex.app.feature.inappnotifications.ui.friendship.ui.Friendship
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.core.module.dsl.createdAtStart
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

object InAppNotificationsModule : EloUiModule {

    override fun initMoshi(
        builder: Moshi.Builder,
        classes: Map<String, Class<*>>,
        otherClasses: Map<String, Class<*>>,
    ) {
        // Adds no adapters of its own and only defers to the interface's default behaviour.
        super.initMoshi(builder, classes, otherClasses)
    }

    override suspend fun start(koin: Koin) {
        // Because ActorNotificationsManager is a createdAtStart singleton, this fetches that same
        // instance rather than building a new one.
        koin.get<ActorNotificationsManager>().start(
            koin.get<ApplicationScope>(), koin.get<ApplicationLifecycle>()
        )
    }

    override fun create(buildConfig: EloBuildConfig): Module = module {
        // Each singleOf uses a constructor reference, so Koin resolves every constructor argument
        // from this graph by type.
        singleOf(::OnlineNotificationsUseCase)
        singleOf(::ActiveMatchNotificationsUseCase)
        singleOf(::NewMessageNotificationsUseCase)
        singleOf(::PoolMatchNotificationsUseCase)
        singleOf(::TournamentNotificationsUseCase)
        singleOf(::InAppNotificationManager)
        // Both managers are created eagerly when Koin starts
        singleOf(::FriendshipManager) { createdAtStart() }
        singleOf(::ActorNotificationsManager) { createdAtStart() }

        // A new view model is built on each request, so callers must pass the
        // NavigationDestination as a parameter. The other six arguments are resolved from Koin by
        // their inferred types.
        factory { params ->
            FriendshipViewModel(params.get<NavigationDestination>(), get(), get(), get(), get(), get(), get())
        }
    }

    /**
     * This is a getter, so a fresh map is built every time the property is read.
     */
    override val viewControllerFactory: Map<ScreenName, (context: Context, lifecycleOwner: LifecycleOwner) -> ViewController> get() {
        return mapOf(
            ScreenName.Friendship to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(context, lifecycleOwner) {
                    Friendship()
                }
            }
        )
    }
}
