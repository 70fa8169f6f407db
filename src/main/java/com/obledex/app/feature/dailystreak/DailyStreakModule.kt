/*
 * Wires the daily streak feature into the app's Koin dependency graph and its module lifecycle.
 * create registers the data source, config repository and use cases as singletons that resolve one
 * another by type, while the view model is built per request from a navigation destination
 * parameter. initMoshi passes JSON adapter setup on to the remote API, start runs the presenter
 * use case once the graph exists, and the view controller map ties a screen name to the Compose
 * UI.
 */
package com.obledex.app.feature.dailystreak

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.datastore.booleanPreferencesKey
import com.obledex.app.feature.dailystreak.data.datasource.RemoteDailyStreakApi
import com.obledex.app.feature.dailystreak.data.datasource.RemoteDailyStreakDataSource
import com.obledex.app.feature.dailystreak.data.repository.DefaultDailyStreakConfigRepository
import com.obledex.app.feature.dailystreak.domain.repository.DailyStreakConfigRepository
import com.obledex.app.feature.dailystreak.domain.usecase.ClaimDailyJewelsStreakRewardUseCase
import com.obledex.app.feature.dailystreak.domain.usecase.DailyStreakNotificationUseCase
import com.obledex.app.feature.dailystreak.domain.usecase.DailyStreakPresenterUserCase
import com.obledex.app.feature.dailystreak.domain.usecase.GetDailyJewelsStreakUseCase
import com.obledex.app.feature.dailystreak.domain.usecase.StartNewDailyJewelsStreakUseCase
import com.obledex.app.feature.dailystreak.ui.DailyJewels
import com.obledex.app.feature.dailystreak.ui.DailyJewelsViewModel
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.core.error.DefinitionParameterException
import org.koin.dsl.module
import org.koin.ext.getFullName

object DailyStreakModule : EloUiModule {

    /**
     * Each get() is resolved by the constructor parameter's type when the definition is first
     * requested, so the order of declarations in this block does not matter, but every requested
     * type must be bound here or in another loaded module.
     */
    override fun create(buildConfig: EloBuildConfig) = module {

        single {
            RemoteDailyStreakDataSource(
                sessionManager = get()
            )
        }

        // Registered only under the interface type, so consumers must ask for
        // DailyStreakConfigRepository to receive this implementation.
        single<DailyStreakConfigRepository> {
            DefaultDailyStreakConfigRepository(
                remoteDailyStreakDataSource = get(),
            )
        }

        single {
            GetDailyJewelsStreakUseCase(
                actorManager = get(),
                dailyStreakConfigRepository = get(),
            )
        }

        single {
            ClaimDailyJewelsStreakRewardUseCase(
                remoteDailyStreakDataSource = get(),
            )
        }

        // Takes the GetDailyJewelsStreakUseCase singleton declared above, so it shares that one
        // instance with the other consumers of it.
        single {
            StartNewDailyJewelsStreakUseCase(
                remoteDailyStreakDataSource = get(),
                getDailyJewelsStreakUseCase = get(),
            )
        }

        single {
            DailyStreakNotificationUseCase(
                userManager = get(),
                observeAsset = get(),
                getDailyJewelsStreak = get(),
                applicationLifecycle = get(),
            )
        }

        single {
            DailyStreakPresenterUserCase(
                applicationScope = get(),
                dailyStreakNotificationUseCase = get(),
                navigator = get(),
                preferencesDataStore = get(),
                awaitScreen = get(),
            )
        }

        // A factory instead of a single gives every request its own view model, since each one
        // carries its own destination.
        factory { params ->
            // The destination must be passed as a definition parameter
            val destination = params.getOrNull<NavigationDestination>()
                ?: throw DefinitionParameterException(
                    "No value found for type '${NavigationDestination::class.getFullName()}'"
                )
            DailyJewelsViewModel(
                destination = destination,
                actorManager = get(),
                getHoldings = get(),
                getDailyJewelsStreak = get(),
                claimDailyJewelsStreakReward = get(),
                startNewDailyJewelsStreak = get(),
                applicationScope = get(),
                navigator = get(),
            )
        }
    }

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        // The builder and both maps are passed through unchanged, so any registrations land in the
        // caller's shared builder.
        RemoteDailyStreakApi.initMoshi(
            builder = builder,
            commandDataMap = commandDataMap,
            eventDataMap = eventDataMap,
        )
    }

    /**
     * Runs against an already built graph, and resolving the presenter here creates it and its
     * singleton dependencies on first use. The call suspends for as long as invoke does.
     */
    override suspend fun start(koin: Koin) {
        koin.get<DailyStreakPresenterUserCase>().invoke()
    }

    /**
     * DataStore identifies the stored value by this string name, so renaming it would stop reading
     * values saved under the old name.
     */
    val showDailyStreakKey: Preferences.Key<Boolean> = booleanPreferencesKey("show_daily_streak")

    /**
     * Each call of the lambda builds a new controller that hosts the DailyJewels composable with
     * the caller's context and lifecycle owner.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = mapOf(
        ScreenName.CollectDailyJewelsReward to { context: Context, lifecycleOwner: LifecycleOwner ->
            composeViewController(context, lifecycleOwner) {
                DailyJewels()
            }
        }
    )
}
