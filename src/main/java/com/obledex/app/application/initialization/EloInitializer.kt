/*
 * Builds the app's dependency graph at startup: as an androidx.startup Initializer, it waits for
 * its listed initializers, then gathers device and build facts into an EloBuildConfig, starts Koin
 * with app-wide definitions plus one Koin module per feature module, and returns the
 * KoinApplication. One feature list feeds three things: JSON registration, the view-controller
 * mapping and the Koin module list. After Koin starts, coroutines on the application scope finish
 * wiring while the navigator is sent to the loading screen. The time the whole setup takes is
 * logged.
 */
package com.obledex.app.application.initialization

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager

import androidx.startup.Initializer
import androidx.webkit.WebViewCompat
import androidx.work.WorkManagerInitializer

import com.obledex.app.AppModule
import com.obledex.app.DefaultEloActivity
import com.obledex.app.DefaultEloScreens
import com.obledex.app.EloAndroidApplication
import com.obledex.app.EloDeepLinkHandler
import com.obledex.app.LegacyModule
import com.obledex.app.R
import com.obledex.app.achievement.AchievementModule
import com.obledex.app.advertisement.AdvertisementModule
import com.obledex.app.application.EloApplicationImpl
import com.obledex.app.application.EloDeveloperSettings
import com.obledex.app.billing.BillingModule
import com.obledex.app.challenge.ChallengeModule
import com.obledex.app.chat.ChatModule
import com.obledex.app.compose.ui.ComposeModule
import com.obledex.app.core.CoreModule
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.Settings
import com.obledex.app.core.android.FoundationModule
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.android.network.NetworkObserver
import com.obledex.app.core.android.view.ApplicationWindow
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloModule
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.application.ErrorLog
import com.obledex.app.core.application.isAppInstalled
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.notification.NotificationManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.MoshiJsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.LinkPreviewGenerator
import com.obledex.app.customcard.CustomCardModule
import com.obledex.app.feature.accounttransfer.AccountTransferModule
import com.obledex.app.feature.bugreport.BugreportModule
import com.obledex.app.feature.cardstack.CardStackModule
import com.obledex.app.feature.dailystreak.DailyStreakModule
import com.obledex.app.feature.events.EventsModule
import com.obledex.app.feature.friends.FriendsModule
import com.obledex.app.feature.gamestart.GameStartModule
import com.obledex.app.feature.groups.GroupsModule
import com.obledex.app.feature.inappnotifications.InAppNotificationsModule
import com.obledex.app.feature.news.NewsFeatureModule
import com.obledex.app.feature.opengames.OpenGamesModule
import com.obledex.app.feature.poolmatches.PoolMatchModule
import com.obledex.app.feature.puzzle.PuzzleModule
import com.obledex.app.feature.settings.SettingsModule
import com.obledex.app.feature.settings.screens.actorsettings.DeveloperSettings
import com.obledex.app.feature.shop.ShopModule
import com.obledex.app.feature.signup.SignupModule
import com.obledex.app.feature.tournament.TournamentModule
import com.obledex.app.feature.tracking.TrackingModule
import com.obledex.app.feature.user.UserModule
import com.obledex.app.game.GameModule
import com.obledex.app.invitation.BranchInvitation
import com.obledex.app.navigation.DefaultNavigator
import com.obledex.app.notification.DefaultNotificationManager
import com.obledex.app.persistence.PersistenceModule
import com.obledex.app.ui.main.NavigationBarViewModel
import com.obledex.app.ui.main.SnackbarManagerImpl
import com.obledex.app.utils.DefaultLinkPreviewGenerator
import com.obledex.app.viewmapping.DefaultViewControllerMapping
import com.obledex.app.voicechat.VoiceChatModule
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp

import kotlin.time.measureTimedValue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.dsl.module

class EloInitializer : Initializer<KoinApplication> {
    val logger: Logger = EloLogger()

    private val flavor = BuildFlavor.Live

    /**
     * Every place that iterates this list follows its order: Moshi registration, uiModules and the
     * Koin module list. Adding a module here makes it take part in all three.
     */
    val modules: Collection<EloModule> = listOf(
        AccountTransferModule,
        AchievementModule,
        AdvertisementModule,
        AppModule,
        BillingModule,
        BugreportModule,
        CardStackModule,
        ChallengeModule,
        ChatModule,
        ComposeModule,
        CoreModule,
        CustomCardModule,
        DailyStreakModule,
        EventsModule,
        FoundationModule,
        FriendsModule,
        GameModule,
        GameStartModule,
        GroupsModule,
        InAppNotificationsModule,
        LegacyModule,
        NewsFeatureModule,
        OpenGamesModule,
        PersistenceModule,
        PoolMatchModule,
        PuzzleModule,
        SettingsModule,
        SignupModule,
        ShopModule,
        TournamentModule,
        TrackingModule,
        UserModule,
        VoiceChatModule
    )

    /**
     * Computed once when the initializer is constructed, keeping list order. Only modules that
     * also implement EloUiModule contribute view-controller factories.
     */
    private val uiModules: Collection<EloUiModule> = modules.filterIsInstance<EloUiModule>()

    /**
     * Each module in turn, in list order, may register on the shared builder and fill the command
     * and event data maps. The lambda must return the builder it was given.
     */
    private val jsonUtils = MoshiJsonUtils { builder, commandDataMap, eventDataMap ->
        modules.forEach { module -> module.initMoshi(builder, commandDataMap, eventDataMap) }

        builder
    }

    /**
     * androidx.startup runs every initializer listed here before this one's create, so all of them
     * have finished by then.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf(
        BranchInitializer::class.java,
        FacebookInitializer::class.java,
        WorkManagerInitializer::class.java,
        AdjustInitializer::class.java,
        AdaptyInitializer::class.java
    )

    /**
     * measureTimedValue runs doCreate and pairs its result with the elapsed time. The pair is
     * destructured only to log the duration, and then the value alone is returned. If doCreate
     * throws, the exception propagates and nothing is logged.
     */
    override fun create(context: Context): KoinApplication {
        return measureTimedValue { doCreate(context) }
            .also { (_, duration) -> logger.info { "initializing took $duration" } }
            .value
    }

    private fun doCreate(context: Context): KoinApplication {
        // Throws ClassCastException if the context is not an EloAndroidApplication.
        // androidx.startup passes the application context here.
        val eloApplication = context as EloAndroidApplication

        // These objects exist on the application before Koin starts. appModule registers these
        // same instances, so code inside and outside Koin shares them.
        val eloActivity = eloApplication.eloActivity
        val applicationLifecycle = eloApplication.applicationLifecycle
        val applicationScope = eloApplication.applicationScope
        val errorLog = eloApplication.errorLog

        // Runs concurrently on the IO dispatcher and is not awaited, so nothing below may rely on
        // the NTP time having been fetched.
        applicationScope.launch(Dispatchers.IO) {
            initializeNtpSafely()
        }

        FirebaseApp.initializeApp(context)

        CoreModule.init(eloApplication)

        // The private preferences file is read once here. The Settings wrapper is used just below
        // and also registered in Koin as a singleton.
        val preferences = eloApplication.getSharedPreferences("elo-settings", Context.MODE_PRIVATE)
        val settings = Settings(preferences)

        // The low-memory default is written only when no value exists under this key, so a stored
        // choice survives later launches. For example, a memoryClass of 128 gives true and 192
        // gives false. If the ActivityManager is unavailable, the fallback of 256 gives false.
        if (!settings.preferences.contains("one_web_view_only_v2")) {
            val activityManager = eloApplication.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val deviceMemory = activityManager?.memoryClass ?: 256

            settings.oneWebViewOnly = deviceMemory <= 128
        }

        val googleApi = GoogleApiAvailability.getInstance()
        // Only an exact SUCCESS counts as available. Any other result code, such as one asking for
        // a service update, counts as unavailable.
        val googlePlayServicesAvailable = googleApi.isGooglePlayServicesAvailable(eloApplication) == ConnectionResult.SUCCESS
        val googlePlayStoreAvailable = eloApplication.packageManager.isAppInstalled("com.android.vending")
        val flavor = flavor
        val isDebug = (eloApplication.applicationInfo.flags and 2) != 0 // FLAG_DEBUGGABLE
        val googleWebClientId = eloApplication.getString(R.string.google_web_client_id)

        // Any exception from the SDK call becomes null, so a missing anonymous id never stops
        // startup.
        val deviceGuid = runCatching { AppEventsLogger.getAnonymousAppDeviceGUID(eloApplication) }.getOrNull()

        val currentWebViewProvider = WebViewCompat.getCurrentWebViewPackage(eloApplication)
        // Falls back to an empty string when no current WebView package can be determined.
        val webViewVersion = currentWebViewProvider?.versionName ?: ""

        val memoryClass = eloApplication.memoryClass

        // Collects the facts gathered above into one value. That value is passed both to appModule
        // and to every feature module's create.
        val buildConfig = EloBuildConfig(
            applicationId = "com.obledex.app",
            versionName = "1.13.22",
            versionCode = 3834,
            flavor = flavor,
            isDebuggable = isDebug,
            googleWebClientId = googleWebClientId,
            facebookAnonymousId = deviceGuid,
            googlePlayServicesAvailable = googlePlayServicesAvailable,
            playStoreInstalled = googlePlayStoreAvailable,
            webViewVersion = webViewVersion,
            memoryClass = memoryClass
        )

        // startKoin sets the process-wide Koin context and fails if one is already running, so
        // this must happen once per process. The app definitions come first, then the view
        // mappings, then one module per feature in list order.
        val koinApplication = startKoin {
            androidContext(eloApplication)

            modules(
                listOf(
                    appModule(
                        eloApplication,
                        buildConfig,
                        eloActivity,
                        settings,
                        errorLog,
                        applicationScope,
                        applicationLifecycle
                    ),
                    viewMappingsModule(applicationLifecycle)
                ) + modules.map { it.create(buildConfig) }
            )
        }

        // Launched only after startKoin returns, so bindSoundToVoiceChat can resolve definitions; it
        // and startModules may run in either order relative to each other.
        applicationScope.launch { bindSoundToVoiceChat(koinApplication, applicationLifecycle) }

        // Neither launch is awaited, so the navigation below and the return from create can happen
        // before either one finishes.
        applicationScope.launch { startModules(koinApplication, this@EloInitializer, applicationLifecycle) }

        // Resolving Navigator here creates the DefaultNavigator singleton on the spot. The loading
        // screen is requested before any launched work is known to have run.
        koinApplication.koin.scopeRegistry.rootScope.get<Navigator>().navigate(
            NavigationDestination(
                NavigationHost.Screen,
                ScreenName.Loading
            )
        )

        return koinApplication
    }

    /**
     * Mostly binds objects built outside Koin as singletons. The parameters are captured by the
     * definition lambdas, so every lookup returns the same instances.
     */
    private fun appModule(
        application: EloAndroidApplication,
        buildConfig: EloBuildConfig,
        eloActivity: DefaultEloActivity,
        settings: Settings,
        errorLog: ErrorLog,
        applicationScope: ApplicationScope,
        applicationLifecycle: ApplicationLifecycle
    ): org.koin.core.module.Module = module {
        // Each get() is resolved by type from the graph when this singleton is first requested, so
        // the number of get() calls must match the constructor's parameters.
        single<EloApplication> { EloApplicationImpl(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        // Hands out the jsonUtils owned by this initializer, so the registrations from every
        // module's initMoshi apply wherever JsonUtils is injected.
        single<JsonUtils> { jsonUtils }
        single<EloBuildConfig> { buildConfig }
        single<EloActivity> { eloActivity }
        // Built lazily on first request and then shared as one client by every consumer that asks
        // for OkHttpClient.
        single<OkHttpClient> {
            val builder = OkHttpClient.Builder()
            if (flavor == BuildFlavor.Dev) {
                builder.addInterceptor(
                    OkHttpLoggingInterceptor(
                        "okhttp".EloLogger()
                    )
                )
            }

            builder.build()
        }
        single<LinkPreviewGenerator> { DefaultLinkPreviewGenerator(get(), get(), get()) }
        single<Settings> { settings }
        single<ErrorLog> { errorLog }
        single<ApplicationScope> { applicationScope }
        single { NetworkObserver(application.getSystemService(ConnectivityManager::class.java), get(), get()) }
        single { ApplicationWindow() }
        single<SnackbarManagerImpl> { SnackbarManagerImpl(get()) }
        // Delegates to the SnackbarManagerImpl singleton, so both types resolve to one and the
        // same instance.
        single<SnackbarManager> { get<SnackbarManagerImpl>() }
        single<CardStack> { CardStack(get()) }
        single<EloUrls> {
            // The system property elo.server (a base URL such as http://127.0.0.1:8080, e.g. the
            // stand-in of the game's server) takes the place of every host below; unset, the live
            // URLs stay.
            val server = System.getProperty("elo.server")
            fun host(url: String): String = if (server == null) url else
                url.replaceFirst(Regex("^[a-z]+://[^/]+"), if (url.startsWith("wss")) server.replaceFirst("http", "ws") else server)
            EloUrls(
                usersUrl = host("https://user-service-live.arcadeplatform.example"),
                sessionsUrl = host("https://websocket-service-live.arcadeplatform.example"),
                packageServiceUrl = host("https://package-service-repository-live.arcadeplatform.example/v3"),
                onlineCountUrl = host("https://websocket-service-live.arcadeplatform.example/v1/sessions/activeCount"),
                metaAchievementsUrl = host("https://config-files.arcadeplatform.example/master/achievements.json"),
                webSocketUrl = host("wss://websocket-service-ws-live.arcadeplatform.example"),
                faq = host("https://www.arcadeplatform.example/spieleplattform-app-faqs.html"),
                privacyPolicy = host("https://www.arcadeplatform.example/legal/datenschutz"),
                termsAndConditions = host("https://www.arcadeplatform.example/legal/agbs"),
                impressum = host("https://www.arcadeplatform.example/legal/impressum"),
                news = host("https://config-files.arcadeplatform.example/master/news.json"),
                dictionaryService = host("https://dictionary-service-live.arcadeplatform.example"),
                analyticsService = host("https://analytics-service-live.arcadeplatform.example"),
                mailService = host("https://mail-service-live.arcadeplatform.example/v1"),
                imageService = host("https://image-service-live.arcadeplatform.example"),
            )
        }

        // createdAtStart makes Koin build this instance while startKoin runs, rather than on first
        // request, so its constructor dependencies must already be resolvable then.
        single<NotificationManager>(createdAtStart = true) { DefaultNotificationManager(get(), get(), get(), get()) }
        single<DeepLinkHandler> { EloDeepLinkHandler(get(), get(), get(), get(), get(), get()) }
        single<Invitation> { BranchInvitation(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        single<ApplicationLifecycle>( ) { applicationLifecycle }
        single<DeveloperSettings> { EloDeveloperSettings() }
        single<Navigator> { DefaultNavigator(get(), get()) }
        // factory returns a new view model on each request instead of a shared instance.
        factory<NavigationBarViewModel> { NavigationBarViewModel(get(), get(), get(), get(), get()) }

        single<Crashlytics> { Crashlytics(get(), get(), get()) }
    }

    private fun viewMappingsModule(applicationLifecycle: ApplicationLifecycle): org.koin.core.module.Module {
        // Built eagerly when this function runs, from each UI module's factory in module-list
        // order, and then bound as the single ViewControllerFactory.
        val viewControllerFactoryMap = DefaultViewControllerMapping(
            uiModules.map { it.viewControllerFactory }
        )

        return module {
            single<ViewControllerFactory> { viewControllerFactoryMap }
            single<EloScreens> { DefaultEloScreens(get(), get(), get(), get(), get()) }
            single<EloNavigation> { EloNavigation(get()) }
        }
    }
}
