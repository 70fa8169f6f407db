/*
 * Builds the Koin dependency graph for the core layer. `create` returns a module that binds each
 * service interface to an implementation as a singleton, resolving constructor arguments with
 * `get()` from whatever else is registered in the graph. A few bindings are inline anonymous
 * objects: a user-info loader wrapper, a DataStore-backed preferences store and a
 * network-and-lifecycle waiter. Values from the build config, namely the version name and the
 * live-app flag, are captured when the module is created and passed straight into constructors.
 * Separately, `init` prepares the threetenbp time-zone data for the given Application.
 */
package com.obledex.app.core

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.obledex.app.core.android.AndroidVibratorService
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.android.network.AwaitNetworkUseCase
import com.obledex.app.core.android.network.NetworkObserver
import com.obledex.app.core.android.network.NetworkState
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloModule
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.application.FirebaseConfigManager
import com.obledex.app.core.application.KeepScreenOn
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.files.DefaultDownloadManager
import com.obledex.app.core.business.files.DownloadManager
import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.friends.UserInfos
import com.obledex.app.core.business.game.domain.usecases.MatchErrorsUseCase
import com.obledex.app.core.business.gamepackage.GamePackageProperties
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.gamepackage.impl.DefaultGamePackageManager
import com.obledex.app.core.business.gamepackage.data.datasource.PackageService
import com.obledex.app.core.business.gamepackage.data.datasource.RemotePackageDataSource
import com.obledex.app.core.business.gamepackage.data.mappers.RemotePackageDetailMapper
import com.obledex.app.core.business.gamepackage.data.repository.DefaultGamePackageDownloadManager
import com.obledex.app.core.business.gamepackage.data.repository.DefaultGamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageDownloadManager
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.DefaultGroupManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.ranking.DefaultRankingManager
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.scoring.DefaultScoringManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.DefaultOnlineStatusManager
import com.obledex.app.core.business.user.DefaultSearchUsersUseCase
import com.obledex.app.core.business.user.DefaultUserManager
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.SearchUsersUseCase
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.DefaultAwaitScreenUseCase
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.booleanPreferencesKey
import com.obledex.app.core.domain.managers.VibratorService
import com.obledex.app.core.domain.usecases.AutoSetGameBookmarkUseCase
import com.obledex.app.core.domain.usecases.ReportUserUseCase
import com.obledex.app.core.session.api.RegistrationManager
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.impl.DefaultRegistrationManager
import com.obledex.app.core.session.impl.DefaultSessionManager
import com.obledex.app.core.utils.JsonUtilsConverterFactory
import com.obledex.app.core.utils.retrofitBaseUrl
import com.jakewharton.threetenabp.AndroidThreeTen
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import org.koin.dsl.module
import retrofit2.Retrofit

object CoreModule : EloModule {

    /**
     * Boolean preference key exposed on the object so that every reader and writer of
     * PreferencesDataStore uses the same key instance.
     */
    val addCardsLastKey: Preferences.Key<Boolean> = booleanPreferencesKey("card_stack_add_cards_last")

    /**
     * Must run before any threetenbp zone lookup, since AndroidThreeTen.init loads the time-zone
     * rules that those lookups read.
     */
    fun init(application: Application) {
        // Initialize threetenbp.
        AndroidThreeTen.init(application)
    }

    /**
     * Each `get()` is resolved by the parameter type at its position, so argument order must
     * follow the constructor. Bindings are created lazily on first request unless they are marked
     * createdAtStart.
     */
    override fun create(buildConfig: EloBuildConfig) = module {

        single<RegistrationManager> {
            DefaultRegistrationManager(get(), get(), get(), buildConfig.versionName, get())
        }
        single<SessionManager> {
            DefaultSessionManager(get(), get(), get(), get(), buildConfig, get())
        }

        // createdAtStart makes Koin build this instance as soon as the module is loaded. A failure
        // in any of its five dependencies therefore surfaces at startup rather than on first use.
        single<ConfigManager>(createdAtStart = true) {
            FirebaseConfigManager(get(), get(), get(), get(), get())
        }

        single<DownloadManager> { DefaultDownloadManager(get()) }

        single<UserManager> { DefaultUserManager(get(), get(), get(), get()) }

        single<GroupManager> { DefaultGroupManager(get(), get(), get(), get()) }

        single<ScoringManager> { DefaultScoringManager(get(), get(), get(), get()) }

        single<RankingManager> { DefaultRankingManager(get()) }

        // A missing binding for any of these ten parameters raises a Koin resolution error when
        // OnlineStatusManager is first requested.
        single<OnlineStatusManager> {
            DefaultOnlineStatusManager(get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
        }

        single<LoadUserInfosUseCase> {
            // Both overloads forward to one Loader, so all callers of this singleton share a
            // single loader instance.
            object : LoadUserInfosUseCase {

                /**
                 * Built once, when this use case is first resolved; it requires an EloApplication
                 * binding in the graph.
                 */
                private val loader = UserInfos.Loader(get<EloApplication>())

                override suspend fun invoke(
                    actorUserId: String,
                    userIds: Set<String>,
                    chats: Collection<Chat>?
                ) = loader.load(
                    actorUserId = actorUserId,
                    userIds = userIds,
                    chats = chats
                )

                /**
                 * This overload takes User objects plus selectors instead of bare ids and passes
                 * them through by name.
                 */
                override suspend fun invoke(
                    actorUserId: String,
                    users: Collection<User>,
                    selectors: Set<UserInfos.Loader.Selector>,
                    chats: Collection<Chat>?
                ) = loader.load(
                    actorUserId = actorUserId,
                    users = users,
                    selectors = selectors,
                    chats = chats
                )
            }
        }

        single<SearchUsersUseCase> { DefaultSearchUsersUseCase(get(), get()) }

        single<PreferencesDataStore> {
            val context: Context = get()
            object : PreferencesDataStore {

                // DataStore allows only one active instance per file in a process. Declaring the
                // delegate inside a Koin single keeps exactly one DataStore for the "settings"
                // file.
                private val Context.myDataStore by preferencesDataStore(
                    name = "settings"
                )

                // DataStore's data flow emits the current Preferences and then each later change.
                override val data: Flow<Preferences> = context.myDataStore.data

                // DataStore runs updates one at a time. The transform receives the current
                // preferences, and its returned value is persisted and returned to the caller.
                override suspend fun updateData(transform: suspend (Preferences) -> Preferences): Preferences =
                    context.myDataStore.updateData(transform)
            }
        }

        single {
            // Bound by concrete type, so consumers request GamePackageProperties directly.
            GamePackageProperties(defaultSize = 480)
        }

        single<GamePackageManager> {
            // Five resolved dependencies plus the live-app flag taken from the build config.
            DefaultGamePackageManager(get(), get(), get(), get(), get(), buildConfig.isLiveApp)
        }

        // The cast makes Koin register this under AwaitScreenUseCase, the same as declaring
        // single<AwaitScreenUseCase>.
        single {
            DefaultAwaitScreenUseCase(
                navigator = get(),
                topCardMatchManager = get(),
                userManager = get()
            ) as AwaitScreenUseCase
        }

        single<AwaitNetworkUseCase> {
            object : AwaitNetworkUseCase {

                /**
                 * Both sources are resolved once, when this object is created.
                 */
                val applicationLifecycle: ApplicationLifecycle = get()
                val networkObserver: NetworkObserver = get()

                // Suspends until the network is available and the app is in the given lifecycle state.
                override suspend fun invoke(lifecycleState: EloLifecycle.State) {
                    // combine emits only after both flows have produced a value, then again on
                    // each change of either. first stops collecting at the first matching pair, so
                    // the call returns at once if the condition already holds. For example, with
                    // the network available but the app in another state, it suspends until the
                    // lifecycle flow emits the requested state.
                    combine(networkObserver, applicationLifecycle) { networkState, applicationLifecycleState ->
                        networkState to applicationLifecycleState
                    }.first { (network, lifecycle) ->
                        network is NetworkState.Available && lifecycle == lifecycleState
                    }
                }
            }
        }

        single { AutoSetGameBookmarkUseCase(get(), get()) }

        single { ReportUserUseCase(get(), get()) }

        // Has no dependencies to resolve.
        single { MatchErrorsUseCase() }

        // The data source and mapper are registered by concrete type so that the repository's
        // `get()` calls can find them.
        single { RemotePackageDataSource(get(), get()) }
        single { RemotePackageDetailMapper(get()) }
        single<GamePackageRepository> {
            // Eight dependencies, each resolved by parameter type.
            DefaultGamePackageRepository(get(), get(), get(), get(), get(), get(), get(), get())
        }

        single<GamePackageDownloadManager> {
            DefaultGamePackageDownloadManager(get(), get(), get(), get(), get())
        }

        single<PackageService> {
            // A single Retrofit instance serves the package API. It uses the base URL from
            // EloUrls, adapted by retrofitBaseUrl, the shared HTTP client from the graph and a
            // JSON converter built from another resolved dependency.
            Retrofit.Builder()
                .baseUrl(get<EloUrls>().packageServiceUrl.retrofitBaseUrl)
                .client(get())
                .addConverterFactory(JsonUtilsConverterFactory(get()))
                .build()
                .create(PackageService::class.java)
        }

        // KeepScreenOn receives the activity binding from the graph by name.
        single { KeepScreenOn(eloActivity = get()) }

        // Vibration is provided through the Android-backed implementation with two resolved
        // dependencies.
        single<VibratorService> { AndroidVibratorService(get(), get()) }
    }
}
