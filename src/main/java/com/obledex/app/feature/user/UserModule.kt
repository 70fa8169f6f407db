/*
 * Registers the user feature with the app: a Koin module builds its use cases and screen state
 * holders, and a map links each user-related ScreenName to a function that builds a Compose-backed
 * ViewController. Use cases are singles, so every consumer shares one instance. Each bloc and view
 * model is a factory, rebuilt on every lookup, and most of them take their first argument from the
 * parameters supplied at lookup time.
 */
package com.obledex.app.feature.user

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.user.actor.profile.bloc.ActorProfileBloc
import com.obledex.app.feature.user.actor.retainbookmarks.viewmodel.RetainGameBookmarksViewModel
import com.obledex.app.feature.user.allstatistics.bloc.AllStatisticsBloc
import com.obledex.app.feature.user.chat.bloc.UserChatBloc
import com.obledex.app.feature.user.domain.usecases.ActorProfileBannerUseCase
import com.obledex.app.feature.user.domain.usecases.ObserveActiveUserMatchesUseCase
import com.obledex.app.feature.user.domain.usecases.RemoveInvitedUser
import com.obledex.app.feature.user.ui.invitedusers.InvitedUsersViewModel
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileBloc
import com.obledex.app.feature.user.ui.reportuser.ReportUserViewModel
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticsBloc
import org.koin.dsl.module

object UserModule : EloUiModule {
    /**
     * buildConfig is not read here. Each get() resolves a dependency from the constructor
     * parameter's type, so adding a constructor parameter needs another get() and a matching
     * definition in some loaded module, or the lookup fails when the factory runs.
     */
    override fun create(buildConfig: EloBuildConfig) = module {
        // -- USE CASES --
        single {
            RemoveInvitedUser(get())
        }
        single {
            ObserveActiveUserMatchesUseCase(get())
        }
        single {
            ActorProfileBannerUseCase(get())
        }

        // -- BLOCS AND VIEW MODELS --
        factory {
            // The first lookup parameter is optional here: if the caller passes none, getOrNull()
            // supplies null instead of throwing.
            ActorProfileBloc(
                it.getOrNull(),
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
                get(),
                get(),
                get(),
            )
        }
        // Takes no lookup parameters; every dependency comes from the container.
        factory {
            AllStatisticsBloc(
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
        factory {
            // it.get() takes the first lookup parameter of the inferred type, so asking for this
            // view model without parameters throws at creation.
            RetainGameBookmarksViewModel(
                it.get(),
                get(),
                get(),
                get(),
                get()
            )
        }
        factory {
            UserChatBloc(
                it.get(),
                get(),
                get(),
                get()
            )
        }
        factory {
            // Like the retain-bookmarks factory, this requires a lookup parameter for its first
            // argument; the remaining nineteen come from the container.
            UserProfileBloc(
                it.get(),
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
            // The destination args carry the id of the user whose statistics are shown
            val args = requireNotNull(it.get<NavigationDestination>().args) { "no args provided" }
            // The args are checked in two steps. Null args fail with "no args provided". Args of
            // another type, such as a numeric id, become null through the safe cast and fail with
            // the second message. Both checks throw IllegalArgumentException while the bloc is
            // being built.
            UserStatisticsBloc(
                requireNotNull(args as? String) { "unable to cast args to String" },
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
        // Both of these factories also require a lookup parameter, read by it.get().
        factory { InvitedUsersViewModel(it.get(), get(), get()) }
        factory { ReportUserViewModel(it.get(), get(), get(), get()) }
    }

    /**
     * Each entry builds a new controller only when invoked with a context and lifecycle owner. A
     * ScreenName with no entry is not handled by this module.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> =
        mapOf(
            ScreenName.ActorProfile to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = ComposableSingletonsUserModule.lambda1)
            },
            ScreenName.AllStatistics to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = ComposableSingletonsUserModule.lambda2)
            },
            ScreenName.RetainGameBookmarks to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = ComposableSingletonsUserModule.lambda3)
            },
            ScreenName.UserProfileChat to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = ComposableSingletonsUserModule.lambda4)
            },
            ScreenName.UserProfile to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = ComposableSingletonsUserModule.lambda5)
            },
            ScreenName.UserStatistics to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = ComposableSingletonsUserModule.lambda6)
            },
            ScreenName.InvitedUsers to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = ComposableSingletonsUserModule.lambda7)
            },

            ScreenName.ReportUser to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = ComposableSingletonsUserModule.lambda8)
            }
        )
}
