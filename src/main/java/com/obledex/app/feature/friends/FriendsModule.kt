/*
 * Registers the friends feature: it maps two screen names to functions that build Compose-backed
 * view controllers, and declares the Koin bindings for its use cases, mapper and view models. The
 * use cases and the mapper are singles, shared after first creation. The two view models are
 * factories, so each request builds a new instance. Every constructor argument is resolved by type
 * through get(), so each needs a matching binding in this or another loaded module.
 */
package com.obledex.app.feature.friends

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.friends.FriendsNotificationsUseCase
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.friends.mappers.UserInfosToFriendsMapper
import com.obledex.app.feature.friends.ui.friends.FriendsViewModel
import com.obledex.app.feature.friends.ui.search.FriendsSearchViewModel
import com.obledex.app.feature.friends.usecases.DefaultFriendsNotificationsUseCase
import com.obledex.app.feature.friends.usecases.LoadFriendsUseCase
import com.obledex.app.feature.friends.usecases.PollOnlineUsersUseCase
import com.obledex.app.feature.friends.usecases.RemoveFriendOrRecentUseCase
import org.koin.core.module.Module
import org.koin.dsl.module

object FriendsModule : EloUiModule {
  /**
   * Declared as a getter, so every read builds a new map. Each entry's lambda creates a new view
   * controller each time it is called.
   */
  override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController>
    get() = mapOf(
      ScreenName.Friends to { context: Context, lifecycleOwner: LifecycleOwner ->
        composeViewController(context, lifecycleOwner) {
          // Runs the shared content lambda inside the controller's composition.
          ComposableSingletonsFriendsModule.friendsContent()
        }
      },
      ScreenName.FriendsSearch to { context: Context, lifecycleOwner: LifecycleOwner ->
        composeViewController(context, lifecycleOwner) {
          ComposableSingletonsFriendsModule.friendsSearchContent()
        }
      },
    )

  override fun create(buildConfig: EloBuildConfig): Module = module {
    single {
      LoadFriendsUseCase(
        get(),
        get(),
        get(),
        get(),
      )
    }

    single { UserInfosToFriendsMapper() }

    // The binding is made under the interface type, so an injection that asks for
    // FriendsNotificationsUseCase receives this implementation.
    single<FriendsNotificationsUseCase> {
      DefaultFriendsNotificationsUseCase(
        get(),
        get(),
        get(),
      )
    }

    single {
      PollOnlineUsersUseCase(
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
      )
    }
    single {
      RemoveFriendOrRecentUseCase(
        get(),
        get(),
        get(),
        get(),
      )
    }

    factory {
      FriendsViewModel(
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


    factory {
      FriendsSearchViewModel(
        get(),
        get(),
        get(),
        get(),
        get(),
      )
    }
  }
}
