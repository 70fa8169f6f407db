package com.obledex.app.feature.tournament

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentDataSource
import com.obledex.app.feature.tournament.data.repository.DefaultTournamentPreferences
import com.obledex.app.feature.tournament.data.repository.DefaultTournamentRepository
import com.obledex.app.feature.tournament.domain.mappers.TournamentAchievementMapper
import com.obledex.app.feature.tournament.domain.mappers.TournamentsMapper
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import com.obledex.app.feature.tournament.domain.usecase.JoinTournamentBatchUseCase
import com.obledex.app.feature.tournament.domain.usecase.JoinTournamentUseCase
import com.obledex.app.feature.tournament.domain.usecase.LoadTournamentLeaderboardUseCase
import com.obledex.app.feature.tournament.domain.usecase.LoadTournamentParticipantUsersUseCase
import com.obledex.app.feature.tournament.domain.usecase.LoadTournamentUseCase
import com.obledex.app.feature.tournament.domain.usecase.ObserveActorRankingUseCase
import com.obledex.app.feature.tournament.domain.usecase.ObserveTournamentsUseCase
import com.obledex.app.feature.tournament.domain.usecase.PollTournamentBatchUseCase
import com.obledex.app.feature.tournament.domain.usecase.PollTournamentProgressUseCase
import com.obledex.app.feature.tournament.domain.usecase.PollTournamentUseCase
import com.obledex.app.feature.tournament.domain.usecase.ShowNoOpponentUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentAchievementsUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentFinishedObserverUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentMatchScoresUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentNotificationsUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentRankingsUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentStartsReminderUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentsLockedUseCase
import com.obledex.app.feature.tournament.domain.usecase.impl.DefaultTournamentAchievementsUseCase
import com.obledex.app.feature.tournament.domain.usecase.impl.DefaultTournamentNotificationsUseCase
import com.obledex.app.feature.tournament.domain.usecase.impl.DefaultTournamentRankingsUseCase
import com.obledex.app.feature.tournament.ui.buyonfire.BuyOnFireViewModel
import com.obledex.app.feature.tournament.ui.finished.TournamentFinishedViewModel
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchTestViewModel
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel
import com.obledex.app.feature.tournament.ui.noopponent.TournamentNoOpponentViewModel
import com.obledex.app.feature.tournament.ui.rankings.TournamentRankingsViewModel
import com.obledex.app.feature.tournament.ui.share.ShareTournamentViewModel
import com.obledex.app.feature.tournament.ui.startsreminder.TournamentStartsReminderViewModel
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentViewModel
import com.obledex.app.feature.tournament.ui.tournamentlist.TournamentListViewModel
import com.obledex.app.feature.tournament.ui.tournaments.viewmodel.TournamentsViewModel
import com.obledex.app.feature.tournament.ui.trophies.TournamentTrophiesBloc
import com.squareup.moshi.Moshi

import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Singleton module object: the Koin definitions, Moshi setup, startup observers and screen
 * factories for the tournament feature all live here, and the observer fields below are shared for
 * the whole process.
 */
object TournamentModule: EloUiModule {

    //---------------------------------------------------------------------------------------------
    // region - PUBLIC

    fun tournamentHelpUrl(language: String?, section: String = "tournament"): String {
        // Only the exact code "de" selects the German FAQ page; null becomes empty and, like "en",
        // "DE" or "de-DE", falls through to the English page. The section is appended as the URL
        // fragment, so the default jumps to "#tournament".
        return when(language.orEmpty()){
            "de" -> "https://www.games-platform.example/app-faqs.html#$section"
            else -> "https://www.games-platform.example/app-faqs_en.html#$section"
        }
    }

    // endregion - PUBLIC
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // region - PRIVATE

    // MODULE
    //

    override fun create(buildConfig: EloBuildConfig): Module {
        // The build config is only read for the repository choice below; every other definition is
        // the same for all flavors.
        return module {
            // Single: one repository instance is shared by every use case and view model that
            // injects TournamentRepository.
            single<TournamentRepository> {
                // Both flavors currently use the same remote-backed repository
                when (buildConfig.flavor) {
                    BuildFlavor.Dev -> {
                        DefaultTournamentRepository(RemoteTournamentDataSource(get()), get(), get())
                    }
                    else -> {
                        DefaultTournamentRepository(RemoteTournamentDataSource(get()), get(), get())
                    }
                }

            }
            single<TournamentPreferences> {
                DefaultTournamentPreferences(get())
            }

            // Each get() resolves the matching constructor parameter by its declared type, so the
            // argument count has to follow the constructor and every type must have a definition
            // somewhere in the graph.
            single<ObserveTournamentsUseCase> {
                ObserveTournamentsUseCase(get())
            }

            single<TournamentRankingsUseCase> {
                DefaultTournamentRankingsUseCase(get())
            }

            single<LoadTournamentParticipantUsersUseCase> {
                LoadTournamentParticipantUsersUseCase(get(), get(), get(), get())
            }

            single<LoadTournamentUseCase> {
                LoadTournamentUseCase(get(), get())
            }

            single<TournamentNotificationsUseCase> {
                DefaultTournamentNotificationsUseCase(get(), get(), get(), get(), get())
            }

            single<JoinTournamentBatchUseCase> {
                JoinTournamentBatchUseCase(get(), get(), get(), get(), get(), get())
            }

            single<JoinTournamentUseCase>{
                JoinTournamentUseCase(get(),get(),get(),get(),get())
            }

            single<ObserveActorRankingUseCase> {
                ObserveActorRankingUseCase(get(), get())
            }

            single<TournamentAchievementsUseCase> {
                DefaultTournamentAchievementsUseCase(get(), get())
            }

            // Shared singleton mapper; it must hold no per-screen state, since all injectors
            // receive this same instance.
            single<TournamentsMapper> {
                TournamentsMapper(get(), get(), get(), get(), get(), get())
            }

            single<TournamentsLockedUseCase> {
                TournamentsLockedUseCase(get(), get())
            }

            single<TournamentAchievementMapper> {
                TournamentAchievementMapper(get())
            }

            single<LoadTournamentLeaderboardUseCase> {
                LoadTournamentLeaderboardUseCase(get(), get())
            }

            single<TournamentMatchScoresUseCase> {
                TournamentMatchScoresUseCase(get(), get(), get())
            }

            single<PollTournamentUseCase> {
                PollTournamentUseCase(get())
            }

            single<PollTournamentProgressUseCase> {
                PollTournamentProgressUseCase(get())
            }

            // Registered as single, unlike the other view models, so every injection returns the
            // same instance and its state survives leaving and reopening the screen.
            single<TournamentMatchTestViewModel> {
                TournamentMatchTestViewModel(get(), get())
            }

            single<PollTournamentBatchUseCase> {
                PollTournamentBatchUseCase(get())
            }


            // Each resolution builds a new view model. The caller must supply a
            // NavigationDestination through parametersOf; params.get looks it up by type and
            // throws if none was passed.
            factory<TournamentMatchViewModel> { params ->
                TournamentMatchViewModel(
                    destination = params.get<NavigationDestination>(),
                    userManager = get(),
                    matchManager = get(),
                    gamePackageRepository = get(),
                    downloadGamePackageUseCase = get(),
                    tournamentRepository = get(),
                    navigation = get(),
                    screens = get(),
                    scope = get(),
                    loadTournamentLeaderboardUseCase = get(),
                    tournamentMatchScoresUseCase = get(),
                    groupManager = get(),
                    matchErrorsUseCase = get(),
                    buildConfig = get()
                )
            }

            // Unlike the destination-driven screens, this factory takes no parameters, so it can
            // be resolved without parametersOf.
            factory<TournamentsViewModel> {
                TournamentsViewModel(get(), get(), get(), get(), get())
            }

            factory<TournamentViewModel> { params ->
                TournamentViewModel(
                    destination = params.get<NavigationDestination>(),
                    tournamentRepository = get(),
                    gamePackageRepository = get(),
                    actorManager = get(),
                    pollChatUseCase = get(),
                    navigation = get(),
                    loadTournamentParticipantUsersUseCase = get(),
                    joinTournamentBatchUseCase = get(),
                    joinTournamentUseCase = get(),
                    observeActorRankingUseCase = get(),
                    matchManager = get(),
                    loadTournamentLeaderboardUseCase = get(),
                    pollTournamentBatchUseCase = get(),
                )
            }

            factory<TournamentRankingsViewModel> { params ->
                TournamentRankingsViewModel(
                    destination = params.get<NavigationDestination>(),
                    tournamentRepository = get(),
                    gamePackageRepository = get(),
                    userManager = get(),
                    loadTournamentLeaderboardUseCase = get()
                )
            }

            factory<TournamentNoOpponentViewModel> { params ->
                TournamentNoOpponentViewModel(
                    destination = params.get<NavigationDestination>(),
                    navigation = get(),
                    actorManager = get(),
                    tournamentRepository = get(),
                    tournamentMatchScoresUseCase = get()
                )
            }


            // Needs a definition for the holdings use case and the ranking manager from outside
            // this module; resolution fails when the screen is opened if either is absent.
            factory<TournamentFinishedViewModel> { params ->
                TournamentFinishedViewModel(
                    destination = params.get<NavigationDestination>(),
                    actorManager = get(),
                    tournamentRepository = get(),
                    gamePackageRepository =  get(),
                    rankingManager = get(),
                    navigation = get(),
                    tournamentAchievementsUseCase = get(),
                    getHoldingsUseCase = get()
                )
            }

            // Injected as a bloc rather than a view model, but it follows the same rule: one new
            // instance per resolution, with the destination passed in.
            factory<TournamentTrophiesBloc> { params ->
                TournamentTrophiesBloc(
                    destination = params.get<NavigationDestination>(),
                    userManager = get(),
                    tournamentAchievementsUseCase = get(),
                    tournamentAchievementMapper = get(),
                    navigation = get()
                )
            }

            factory<TournamentStartsReminderViewModel> { params ->
                TournamentStartsReminderViewModel(
                    destination = params.get<NavigationDestination>(),
                    tournamentRepository = get(),
                    gamePackageRepository = get(),
                    navigation = get()
                )
            }

            factory<BuyOnFireViewModel> { params ->
                BuyOnFireViewModel(
                    destination = params.get<NavigationDestination>(),
                    navigation = get(),
                    tournamentRepository = get(),
                    checkSufficientHoldingAmountUseCase = get(),
                    screens = get(),
                    actorManager = get()
                )
            }

            // The trailing comma is allowed because these are named arguments, so reordering them
            // does not change which dependency goes where.
            factory<ShareTournamentViewModel> { params ->
                ShareTournamentViewModel(
                    destination = params.get<NavigationDestination>(),
                    loadUserInfosUseCase = get(),
                    groupManager = get(),
                    actorManager = get(),
                    loadTournamentUseCase = get(),
                    searchUsersUseCase = get(),
                    scoringManager = get(),
                    invitation = get(),
                    sendMessageUseCase = get(),
                )
            }

            // Four positional dependencies, resolved by constructor parameter type; no destination
            // is required for this list screen.
            factory<TournamentListViewModel> {
                TournamentListViewModel(get(), get(), get(), get())
            }
        }
    }

    /**
     * Registration is delegated to RemoteTournamentApi; the command and event maps are passed
     * through so it can map its type names to payload classes.
     */
    override fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>, eventDataMap: Map<String, Class<*>>) {
        RemoteTournamentApi.initMoshi(builder, commandDataMap, eventDataMap)
    }

    /**
     * Every dependency is pulled from the root scope, so all of them, including those defined by
     * other modules, must already be registered when start runs or get throws.
     */
    override suspend fun start(koin: Koin) {
        val rootScope = koin.scopeRegistry.rootScope
        // Each observer is invoked right after construction and kept in a field so it stays
        // referenced for the life of the process. Calling start again would build and invoke a
        // second set and drop the references to the first.
        observer = ShowNoOpponentUseCase(
            rootScope.get(),
            rootScope.get(),
            rootScope.get(),
            rootScope.get()
        ).also { it.invoke() }
        tournamentFinishedObserver = TournamentFinishedObserverUseCase(
            rootScope.get(),
            rootScope.get(),
            rootScope.get(),
            rootScope.get()
        ).also { it.invoke() }
        tournamentStartsReminder = TournamentStartsReminderUseCase(
            rootScope.get(),
            rootScope.get(),
            rootScope.get(),
            rootScope.get(),
            rootScope.get(),
            rootScope.get()
        ).also { it.invoke() }
    }

    /**
     * Always returns the same prebuilt map, never null, even though the signature allows null.
     */
    override fun getViewControllerFactory(): Map<ScreenName, (Context, LifecycleOwner) -> ViewController>? {
        return viewControllerFactoryMap
    }

    /**
     * Each lambda creates a fresh compose view controller on every call, bound to the given
     * context and lifecycle owner. A ScreenName without an entry here gets no controller from this
     * module.
     */
    private val viewControllerFactoryMap: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = mapOf(
        ScreenName.TournamentMatch to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentMatchRoot() } },
        ScreenName.TournamentMatchTest to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentMatchTestRoot() } },
        ScreenName.Tournaments to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentsRoot() } },
        ScreenName.Tournament to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentRoot() } },
        ScreenName.TournamentRankings to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentRankingsRoot() } },
        ScreenName.TournamentNoOpponent to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentNoOpponentRoot() } },
        ScreenName.TournamentFinished to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentFinishedRoot() } },
        ScreenName.TournamentTrophies to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentTrophiesRoot() } },
        ScreenName.TournmamentStartsReminder to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentStartsReminderRoot() } },
        ScreenName.ShareTournament to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { ShareTournamentRoot() } },
        ScreenName.TournamentBuyOnFire to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { BuyOnFireRoot() } },
        ScreenName.TournamentList to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentListRoot() } },
    )

    //--------
    // OBSERVERS
    private lateinit var observer: ShowNoOpponentUseCase
    /**
     * Lateinit: reading any of these fields before start has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tournamentFinishedObserver: TournamentFinishedObserverUseCase
    private lateinit var tournamentStartsReminder: TournamentStartsReminderUseCase

    // endregion - PRIVATE
    //---------------------------------------------------------------------------------------------
}
