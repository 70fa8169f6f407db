/*
 * Registers the pool-match feature with Koin and the app's UI module system. create() binds a
 * remote data source, a manager built on it, and three use cases as lazily built singletons, which
 * Koin resolves from each other and from app-wide services through get(). viewControllerFactory
 * maps the ActiveNewbieMatches screen to a factory that hosts a composable in a ViewController.
 * start() and initMoshi() add nothing beyond the EloUiModule defaults.
 */
package com.obledex.app.feature.poolmatches

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.AutoSetGameBookmarkUseCase
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.feature.poolmatches.data.PoolMatchDataSource
import com.obledex.app.feature.poolmatches.data.remote.RemotePoolMatchDataSource
import com.obledex.app.feature.poolmatches.data.repository.DefaultPoolMatchManager
import com.obledex.app.feature.poolmatches.domain.repository.PoolMatchManager
import com.obledex.app.feature.poolmatches.domain.usecases.JoinPoolMatchUseCase
import com.obledex.app.feature.poolmatches.domain.usecases.PoolMatchRewardUseCase
import com.obledex.app.feature.poolmatches.domain.usecases.ShowActiveNewbieMatchesUseCase
import com.obledex.app.feature.poolmatches.domain.usecases.impl.DefaultJoinPoolMatchUseCase
import com.obledex.app.feature.poolmatches.domain.usecases.impl.DefaultPoolMatchRewardUseCase
import com.obledex.app.feature.poolmatches.ui.activenewbiematches.ActiveNewbieMatches
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * A Kotlin object, so one shared instance serves as this feature's module entry.
 */
object PoolMatchModule : EloUiModule {

    /**
     * Only delegates to the interface default, so any feature startup work would go here, after
     * the super call.
     */
    override suspend fun start(koin: Koin) {
        super.start(koin)
    }

    /**
     * Passes the builder and class maps straight to the default, so this feature registers no
     * Moshi adapters of its own.
     */
    override fun initMoshi(
        builder: Moshi.Builder,
        classesByName: Map<String, Class<*>>,
        otherClassesByName: Map<String, Class<*>>,
    ) {
        super.initMoshi(builder, classesByName, otherClassesByName)
    }

    /**
     * Each single is built on its first lookup and then reused for the life of the Koin container;
     * a get<T>() with no definition anywhere in the graph fails at that lookup, not at
     * registration.
     */
    override fun create(buildConfig: EloBuildConfig): Module = module {
        // Bound to the PoolMatchDataSource interface, so consumers receive the remote
        // implementation without naming it.
        single<PoolMatchDataSource> {
            RemotePoolMatchDataSource(
                get<SessionManager>()
            )
        }

        // Declared after the data source it uses, though Koin's lazy resolution would work in any
        // order. The arguments are positional, so their order must match the
        // DefaultPoolMatchManager constructor.
        single<PoolMatchManager> {
            DefaultPoolMatchManager(
                get<PoolMatchDataSource>(),
                get<MatchManager>(),
                get<GamePackageRepository>(),
                get<UserManager>(),
                get<ApplicationScope>(),
                get<EloNavigation>(),
                get<TopCardMatchManager>(),
                get<LanguageRepository>(),
                get<GroupManager>(),
                get<ProductRepository>(),
                get<ChallengeManager>(),
                get<ObserveAssetUseCase>(),
                get<ConfigManager>(),
                get<ScoringManager>(),
                get<SessionManager>(),
            )
        }

        // Needs only ProductRepository, so it can be resolved without the manager graph.
        single<PoolMatchRewardUseCase> {
            DefaultPoolMatchRewardUseCase(get<ProductRepository>())
        }

        // Bound to its interface like the other use cases; its six dependencies are resolved in
        // constructor order.
        single<JoinPoolMatchUseCase> {
            DefaultJoinPoolMatchUseCase(
                get<AutoSetGameBookmarkUseCase>(),
                get<MatchManager>(),
                get<CheckSufficientHoldingAmountUseCase>(),
                get<ActorManager>(),
                get<EloNavigation>(),
                get<GroupManager>(),
            )
        }

        // Registered under the concrete class, so callers request ShowActiveNewbieMatchesUseCase
        // directly rather than through an interface.
        single<ShowActiveNewbieMatchesUseCase> {
            ShowActiveNewbieMatchesUseCase(
                get<MatchManager>(),
                get<GameCardManager>(),
                get<ActorManager>(),
                get<ApplicationScope>()
            )
        }
    }

    /**
     * A getter, so each read builds a new map, and each lambda makes a new controller per call
     * from the given context and lifecycle owner.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> get() {
        return mapOf(
            ScreenName.ActiveNewbieMatches to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner) {
                    // The composable that fills the screen; it takes no arguments here.
                    ActiveNewbieMatches()
                }
            },
        )
    }
}
