/*
 * Wires the tournament feature into the app. It builds a Koin module that binds the tournament
 * repository, preferences, mappers, use cases and view models. It also registers the feature's
 * Moshi types through the remote API, starts three background observer use cases, and maps each
 * tournament screen name to a Compose-backed view controller. start resolves everything it
 * constructs from the root scope of the Koin instance it receives, so the modules that provide
 * those types must already be loaded there. Otherwise the lookups fail. A small helper builds the
 * localized FAQ address for a help section.
 */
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
import com.obledex.app.feature.tournament.ui.buyonfire.BuyOnFire
import com.obledex.app.feature.tournament.ui.finished.TournamentFinished
import com.obledex.app.feature.tournament.ui.match.ui.TournamentMatch
import com.obledex.app.feature.tournament.ui.match.ui.TournamentMatchTest
import com.obledex.app.feature.tournament.ui.noopponent.TournamentNoOpponent
import com.obledex.app.feature.tournament.ui.rankings.TournamentRankings
import com.obledex.app.feature.tournament.ui.share.ShareTournament
import com.obledex.app.feature.tournament.ui.startsreminder.TournamentStartsReminder
import com.obledex.app.feature.tournament.ui.tournament.ui.Tournament
import com.obledex.app.feature.tournament.ui.tournamentlist.TournamentList
import com.obledex.app.feature.tournament.ui.tournaments.ui.Tournaments
import com.obledex.app.feature.tournament.ui.trophies.TournamentTrophies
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
 * As a Kotlin object this is a single process-wide instance, so the observer fields and the
 * prebuilt controller map exist once for the whole app.
 */
object TournamentModule: EloUiModule {

    //---------------------------------------------------------------------------------------------
    // region - PUBLIC

    fun tournamentHelpUrl(language: String?, section: String = "tournament"): String {
        // orEmpty turns a null language into a value that matches no branch, so it falls to the
        // English page. Matching is exact and case-sensitive: "de" selects the German page, but
        // "DE" or "de-AT" selects English. section becomes the page fragment, so the default gives
        // "#tournament" and section "rankings" gives "#rankings".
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
        // A single binding yields one shared instance per Koin container, created when first
        // requested. A factory binding yields a new instance on every request. Each bare get() is
        // resolved by the type of the constructor parameter it fills, so a new constructor
        // parameter needs a binding for its type in some loaded module.
        return module {
            // Bound under the TournamentRepository interface only, so a lookup for the concrete
            // DefaultTournamentRepository type would not find this definition.
            single<TournamentRepository> {
                // Both flavors currently use the same remote-backed repository
                when (buildConfig.flavor) {
                    // buildConfig is captured by the lambda, so the flavor branch is picked when
                    // the repository is first resolved, not when create runs.
                    BuildFlavor.Dev -> {
                        // The remote data source is built inline instead of being bound, so this
                        // repository is the only holder of it. Its one get() and the repository's
                        // two further get() calls are resolved by parameter type.
                        DefaultTournamentRepository(RemoteTournamentDataSource(get()), get(), get())
                    }
                    else -> {
                        DefaultTournamentRepository(RemoteTournamentDataSource(get()), get(), get())
                    }
                }

            }
            // One shared preferences instance, so every consumer that resolves
            // TournamentPreferences sees the same object.
            single<TournamentPreferences> {
                DefaultTournamentPreferences(get())
            }

            single<ObserveTournamentsUseCase> {
                ObserveTournamentsUseCase(get())
            }

            // Binds the interface to its Default implementation, as the notifications and
            // achievements bindings below also do. Callers depend only on the interface type, and
            // the implementation can be swapped here alone.
            single<TournamentRankingsUseCase> {
                DefaultTournamentRankingsUseCase(get())
            }

            single<LoadTournamentParticipantUsersUseCase> {
                // Four collaborators are resolved by type. Because this is a single, it is created
                // once and reused by every view model that asks for it.
                LoadTournamentParticipantUsersUseCase(get(), get(), get(), get())
            }

            single<LoadTournamentUseCase> {
                LoadTournamentUseCase(get(), get())
            }

            single<TournamentNotificationsUseCase> {
                DefaultTournamentNotificationsUseCase(get(), get(), get(), get(), get())
            }

            single<JoinTournamentBatchUseCase> {
                // The batch join and the single join use case below are separate bindings, and the
                // tournament view model receives both.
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

            single<TournamentsMapper> {
                // The mapper is created once and shared. Its six constructor arguments come from
                // the container by type, so each of those types must be bound somewhere.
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
                // Shared by the match and no-opponent view models, which both receive it as
                // tournamentMatchScores.
                TournamentMatchScoresUseCase(get(), get(), get())
            }

            single<PollTournamentUseCase> {
                PollTournamentUseCase(get())
            }

            single<PollTournamentProgressUseCase> {
                PollTournamentProgressUseCase(get())
            }

            // Unlike the other view models, which are factories, this one is a single. Every
            // resolution returns the same instance for the life of the container, so any state it
            // holds is shared by every screen that uses it.
            single<TournamentMatchTestViewModel> {
                TournamentMatchTestViewModel(get(), get())
            }

            single<PollTournamentBatchUseCase> {
                PollTournamentBatchUseCase(get())
            }


            // The NavigationDestination must be passed as an injection parameter by whoever
            // resolves this view model. Koin fails the lookup if no parameter of that type is
            // supplied. The named arguments make each collaborator land in its matching
            // constructor slot no matter the parameter order.
            factory<TournamentMatchViewModel> { params ->
                TournamentMatchViewModel(
                    destination = params.get<NavigationDestination>(),
                    userManager = get(),
                    matchManager = get(),
                    gamePackageManager = get(),
                    downloadGamePackage = get(),
                    tournamentRepository = get(),
                    navigator = get(),
                    eloScreens = get(),
                    applicationScope = get(),
                    loadTournamentLeaderboardUseCase = get(),
                    tournamentMatchScores = get(),
                    groupManager = get(),
                    matchErrors = get(),
                    buildConfig = get()
                )
            }

            // Takes no injection parameters, so it can be resolved without a destination. Its five
            // arguments come from the container by type.
            factory<TournamentsViewModel> {
                TournamentsViewModel(get(), get(), get(), get(), get())
            }

            // Same destination contract as the match view model. It receives the single and batch
            // join use cases, the leaderboard loader and the batch poller, each resolved from the
            // bindings above.
            factory<TournamentViewModel> { params ->
                TournamentViewModel(
                    destination = params.get<NavigationDestination>(),
                    tournamentRepository = get(),
                    gamePackageManager = get(),
                    actorManager = get(),
                    pollChat = get(),
                    navigator = get(),
                    loadTournamentParticipantUsers = get(),
                    joinTournamentBatch = get(),
                    joinTournament = get(),
                    observeActorRanking = get(),
                    matchManager = get(),
                    tournamentLeaderboard = get(),
                    pollTournamentBatch = get(),
                )
            }

            // A new instance per request. The destination parameter selects the tournament, and
            // the rest comes from the container.
            factory<TournamentRankingsViewModel> { params ->
                TournamentRankingsViewModel(
                    destination = params.get<NavigationDestination>(),
                    tournamentRepository = get(),
                    gamePackageManager = get(),
                    userManager = get(),
                    loadTournamentLeaderboard = get()
                )
            }

            // Uses the same shared match-score use case as the match view model, so both read
            // scores through one instance.
            factory<TournamentNoOpponentViewModel> { params ->
                TournamentNoOpponentViewModel(
                    destination = params.get<NavigationDestination>(),
                    navigator = get(),
                    actorManager = get(),
                    tournamentRepository = get(),
                    tournamentMatchScores = get()
                )
            }


            // achievements resolves to the Default implementation bound above. getHoldings and
            // rankingManager must come from bindings outside this module.
            factory<TournamentFinishedViewModel> { params ->
                TournamentFinishedViewModel(
                    destination = params.get<NavigationDestination>(),
                    actorManager = get(),
                    tournamentRepository = get(),
                    gamePackageManager =  get(),
                    rankingManager = get(),
                    navigator = get(),
                    achievements = get(),
                    getHoldings = get()
                )
            }

            // A bloc rather than a view model, but it is registered the same way: a new instance
            // per request, with the destination taken from parameters. The tournament achievement
            // mapper bound above fills mapTournamentAchievements.
            factory<TournamentTrophiesBloc> { params ->
                TournamentTrophiesBloc(
                    destination = params.get<NavigationDestination>(),
                    userManager = get(),
                    useCase = get(),
                    mapTournamentAchievements = get(),
                    navigator = get()
                )
            }

            // Needs only the destination, the repository, the game package manager and the
            // navigator. A missing destination parameter makes resolution fail.
            factory<TournamentStartsReminderViewModel> { params ->
                TournamentStartsReminderViewModel(
                    destination = params.get<NavigationDestination>(),
                    tournamentRepository = get(),
                    gamePackageManager = get(),
                    navigator = get()
                )
            }

            // checkSufficientHoldingAmount and eloScreens are not bound in this module, so another
            // loaded module must provide them.
            factory<BuyOnFireViewModel> { params ->
                BuyOnFireViewModel(
                    destination = params.get<NavigationDestination>(),
                    navigator = get(),
                    tournamentRepository = get(),
                    checkSufficientHoldingAmount = get(),
                    eloScreens = get(),
                    actorManager = get()
                )
            }

            // loadTournamentUseCase is filled by the LoadTournamentUseCase single above. The other
            // collaborators, including search, invitation and messaging, must be bound elsewhere.
            factory<ShareTournamentViewModel> { params ->
                ShareTournamentViewModel(
                    destination = params.get<NavigationDestination>(),
                    loadUserInfos = get(),
                    groupManager = get(),
                    actorManager = get(),
                    loadTournamentUseCase = get(),
                    searchUsersUseCase = get(),
                    scoringManager = get(),
                    invitation = get(),
                    sendMessage = get(),
                )
            }

            // Like the tournaments view model, it takes no parameters, and its four arguments are
            // resolved by type.
            factory<TournamentListViewModel> {
                TournamentListViewModel(get(), get(), get(), get())
            }
        }
    }

    override fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>, eventDataMap: Map<String, Class<*>>) {
        // Passes the caller's builder and both the command and event class maps straight through,
        // so the remote API's registrations end up in the builder the caller goes on to use.
        RemoteTournamentApi.initMoshi(builder, commandDataMap, eventDataMap)
    }

    /**
     * Builds the three background use cases from the root scope and invokes each one right away,
     * in this order: no-opponent, tournament-finished, then the starts reminder. Each
     * rootScope.get() takes the type of the constructor parameter it fills, so a missing binding
     * makes start throw before the later use cases are created.
     */
    override suspend fun start(koin: Koin) {
        // The root scope is used directly because these use cases live for the app's lifetime, not
        // for any screen's scope.
        val rootScope = koin.scopeRegistry.rootScope
        // also runs invoke on the new instance and still returns that instance, so the field keeps
        // a reference to it after start returns.
        observer = ShowNoOpponentUseCase(
            rootScope.get(),
            rootScope.get(),
            rootScope.get(),
            rootScope.get()
        ).also { it.invoke() }
        // Built and invoked only after the no-opponent observer has been set up, so a failure
        // resolving this one leaves the first already running.
        tournamentFinishedObserver = TournamentFinishedObserverUseCase(
            rootScope.get(),
            rootScope.get(),
            rootScope.get(),
            rootScope.get()
        ).also { it.invoke() }
        // Takes six collaborators, all from the root scope. It is the last of the three to start.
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
     * Always returns the same prebuilt map.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController>
        get() = viewControllerFactoryMap

    /**
     * Built once when the object is initialized. Each lambda creates a new Compose-backed
     * controller on every call, passes the caller's context and lifecycle owner through, and
     * renders that screen's composable as content. A screen name with no entry here gets no
     * controller from this module.
     */
    private val viewControllerFactoryMap: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = mapOf(
        ScreenName.TournamentMatch to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentMatch() } },
        ScreenName.TournamentMatchTest to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentMatchTest() } },
        ScreenName.Tournaments to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { Tournaments() } },
        ScreenName.Tournament to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { Tournament() } },
        ScreenName.TournamentRankings to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentRankings() } },
        ScreenName.TournamentNoOpponent to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentNoOpponent() } },
        ScreenName.TournamentFinished to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentFinished() } },
        ScreenName.TournamentTrophies to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentTrophies() } },
        ScreenName.TournmamentStartsReminder to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentStartsReminder() } },
        ScreenName.ShareTournament to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { ShareTournament() } },
        ScreenName.TournamentBuyOnFire to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { BuyOnFire() } },
        ScreenName.TournamentList to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner) { TournamentList() } },
    )

    //--------
    // OBSERVERS
    private lateinit var observer: ShowNoOpponentUseCase
    /**
     * These fields are lateinit, so reading one before start has assigned it throws
     * UninitializedPropertyAccessException. Calling start again replaces all three with newly
     * built and invoked instances.
     */
    private lateinit var tournamentFinishedObserver: TournamentFinishedObserverUseCase
    private lateinit var tournamentStartsReminder: TournamentStartsReminderUseCase

    // endregion - PRIVATE
    //---------------------------------------------------------------------------------------------
}
