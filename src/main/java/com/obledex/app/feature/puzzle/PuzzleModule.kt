/*
 * Wires the puzzle feature into the app by building a Koin module, starting one use case,
 * registering JSON adapters and mapping screens to views. The module shares data sources, the
 * repository and use cases as single instances, and builds a new view model on each request, in
 * most cases from a destination parameter. start resolves ApplicationScope and
 * ShowFinishedPuzzlesUseCase from Koin, so this module and an ApplicationScope binding must
 * already be loaded when it runs. initMoshi forwards the adapter maps to RemotePuzzleApi and adds
 * a polymorphic Puzzle adapter keyed on the "type" field. viewControllerFactory maps each puzzle
 * screen name to a Compose-backed view controller.
 */
package com.obledex.app.feature.puzzle

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.GetPuzzlePieceCountsUseCase
import com.obledex.app.core.domain.usecases.PuzzlePieceCountsUpdatedUseCase
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.feature.puzzle.data.datasource.LocalPuzzleDataSource
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleDataSource
import com.obledex.app.feature.puzzle.data.repository.DefaultPuzzleRepository
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.puzzle.domain.usecase.DailyPuzzleWeekRanksUseCase
import com.obledex.app.feature.puzzle.domain.usecase.DefaultGetActivePuzzleUseCase
import com.obledex.app.feature.puzzle.domain.usecase.DefaultGetAggregatedPuzzleTrophyCountsUseCase
import com.obledex.app.feature.puzzle.domain.usecase.DefaultGetPuzzlePieceCountsUseCase
import com.obledex.app.feature.puzzle.domain.usecase.DefaultListPuzzleIdsUseCase
import com.obledex.app.feature.puzzle.domain.usecase.DefaultPuzzlePieceCountsUpdatedUseCase
import com.obledex.app.feature.puzzle.domain.usecase.GetActivePuzzleUseCase
import com.obledex.app.feature.puzzle.domain.usecase.GetAggregatedPuzzleTrophyCountsUseCase
import com.obledex.app.feature.puzzle.domain.usecase.GetPuzzleTrophyAchievementUseCase
import com.obledex.app.feature.puzzle.domain.usecase.ListPuzzleIdsUseCase
import com.obledex.app.feature.puzzle.domain.usecase.LoadPuzzleLeaderboardUseCase
import com.obledex.app.feature.puzzle.domain.usecase.LoadPuzzleUseCase
import com.obledex.app.feature.puzzle.domain.usecase.LoadPuzzlesUseCase
import com.obledex.app.feature.puzzle.domain.usecase.PlayPuzzleMatchUseCase
import com.obledex.app.feature.puzzle.domain.usecase.PuzzleMatchScoresUseCase
import com.obledex.app.feature.puzzle.domain.usecase.PuzzlePreviewVideoUrlUseCase
import com.obledex.app.feature.puzzle.domain.usecase.PuzzleRankingsUseCase
import com.obledex.app.feature.puzzle.domain.usecase.ShowDailyPuzzleInfoUseCase
import com.obledex.app.feature.puzzle.domain.usecase.ShowFinishedPuzzlesUseCase
import com.obledex.app.feature.puzzle.domain.usecase.ShowFirstLeagueInfoUseCase
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleViewModel
import com.obledex.app.feature.puzzle.ui.finisheddailypuzzles.FinishedDailyPuzzlesViewModel
import com.obledex.app.feature.puzzle.ui.match.PuzzleMatchViewModel
import com.obledex.app.feature.puzzle.ui.onboardingpuzzle.OnboardingPuzzleViewModel
import com.obledex.app.feature.puzzle.ui.puzzlegamestatus.PuzzleGameStatusListViewModel
import com.obledex.app.feature.puzzle.ui.puzzlelist.PuzzleListViewModel
import com.obledex.app.game.domain.usecases.DownloadGamePackageUseCase
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin definitions, Moshi adapters and screens of the puzzle feature.
 */
public object PuzzleModule : EloUiModule {
    /**
     * Each get() in these definitions is resolved by its constructor parameter's type only when
     * the definition is first instantiated, so a missing binding fails at that request, not when
     * the module is built.
     */
    override fun create(buildConfig: EloBuildConfig): Module = module {
        // single keeps one instance for the lifetime of the Koin container, and every consumer
        // receives that same object.
        single<RemotePuzzleDataSource> { RemotePuzzleDataSource(get()) }
        single<LocalPuzzleDataSource> { LocalPuzzleDataSource(get()) }
        // Binds the PuzzleRepository interface, so consumers must request PuzzleRepository; asking
        // Koin for DefaultPuzzleRepository itself would not match this definition.
        single<PuzzleRepository> { DefaultPuzzleRepository(get(), get(), get()) }
        single { DailyPuzzleWeekRanksUseCase(get(), get(), get()) }
        single { LoadPuzzlesUseCase(get()) }
        single { ShowDailyPuzzleInfoUseCase(get(), get()) }
        // The seven positional get() calls each resolve from the matching constructor parameter's
        // type, so two parameters of the same type would receive the same bound instance.
        single {
            PlayPuzzleMatchUseCase(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
        single { LoadPuzzleLeaderboardUseCase(get(), get()) }
        // As with the other interface bindings here, callers resolve the interface while the
        // Default implementation stays interchangeable within this module.
        single<GetActivePuzzleUseCase> { DefaultGetActivePuzzleUseCase(get(), get()) }
        single<ListPuzzleIdsUseCase> { DefaultListPuzzleIdsUseCase(get()) }
        single { ShowFinishedPuzzlesUseCase(get(), get(), get(), get()) }
        single<GetAggregatedPuzzleTrophyCountsUseCase> { DefaultGetAggregatedPuzzleTrophyCountsUseCase(get()) }
        // Declared here although its class lives in the game package; PuzzleMatchViewModel
        // receives it as downloadGamePackage.
        single { DownloadGamePackageUseCase(get(), get()) }
        single { PuzzleMatchScoresUseCase(get(), get()) }
        single { PuzzleRankingsUseCase(get()) }
        single { LoadPuzzleUseCase(get(), get(), get()) }
        // Takes no dependencies, yet is still shared as one instance.
        single { GetPuzzleTrophyAchievementUseCase() }
        single { ShowFirstLeagueInfoUseCase(get(), get(), get()) }
        single<GetPuzzlePieceCountsUseCase> { DefaultGetPuzzlePieceCountsUseCase(get()) }
        single<PuzzlePieceCountsUpdatedUseCase> { DefaultPuzzlePieceCountsUpdatedUseCase(get()) }

        // Consumed by both OnboardingPuzzleViewModel and DailyPuzzleViewModel, which share this
        // single instance.
        single { PuzzlePreviewVideoUrlUseCase(get(), get()) }

        // destination comes from the parameters passed when the view model is requested;
        // resolving it without them fails.
        factory { params ->
            FinishedDailyPuzzlesViewModel(
                destination = params.get(),
                actorManager = get(),
                getHoldings = get(),
                puzzleRepository = get(),
                gamePackageRepository = get()
            )
        }

        // Unlike the other view models, this one needs no parameters, so it can be requested
        // without parametersOf; factory still returns a new instance on each request.
        factory {
            PuzzleListViewModel(
                actorManager = get(),
                gamePackageRepository = get(),
                loadPuzzles = get(),
                puzzleRepository = get(),
                tournamentPreferences = get()
            )
        }

        // navigationDestination is the only value taken from the request parameters; named
        // arguments keep each binding correct if the constructor's parameter order changes.
        factory { params ->
            OnboardingPuzzleViewModel(
                navigationDestination = params.get(),
                actorManager = get(),
                puzzleRepository = get(),
                loadPuzzleLeaderboardUseCase = get(),
                playPuzzleMatchUseCase = get(),
                pollChatUseCase = get(),
                navigation = get(),
                loadPuzzleUseCase = get(),
            previewVideoUrlUseCase = get()
            )
        }

        // destination is taken from the request parameters and the other ten dependencies come
        // from the container, including the week-rank, leaderboard and preview-video use cases
        // declared above.
        factory { params ->
            DailyPuzzleViewModel(
                destination = params.get(),
                puzzleRepository = get(),
                userManager = get(),
                loadPuzzleLeaderboard = get(),
                navigator = get(),
                pollChat = get(),
                weekRanks = get(),
                playPuzzleMatch = get(),
                loadPuzzle = get(),
                showFirstLeagueInfo = get(),
                puzzlePreviewVideoUrl = get()
            )
        }

        // Combines match and game package managers with the scoring, play and trophy use cases;
        // destination again comes from the request parameters, so resolving this without
        // parametersOf fails.
        factory { params ->
            PuzzleMatchViewModel(
                destination = params.get(),
                userManager = get(),
                matchManager = get(),
                gamePackageManager = get(),
                downloadGamePackage = get(),
                puzzleRepository = get(),
                navigator = get(),
                eloScreens = get(),
                puzzleMatchScores = get(),
                playPuzzleMatch = get(),
                getPuzzleTrophyAchievement = get(),
                matchError = get(),
            )
        }

        // Same pattern as the other parameterised view models: the destination comes from the
        // request, and the repositories and user manager come from the container.
        factory { params ->
            PuzzleGameStatusListViewModel(
                destination = params.get(),
                puzzleRepository = get(),
                gamePackageRepository = get(),
                userManager = get()
            )
        }
    }

    /**
     * Runs the finished-puzzles use case with the application-wide coroutine scope, so any work it
     * launches is tied to that scope rather than to a screen's lifecycle.
     */
    override suspend fun start(koin: Koin) {
        val scope = koin.get<ApplicationScope>()
        val showFinishedPuzzlesUseCase: ShowFinishedPuzzlesUseCase = koin.get()
        showFinishedPuzzlesUseCase(scope)
    }

    /**
     * commandDataMap and eventDataMap are only passed through to RemotePuzzleApi; this method adds
     * just the Puzzle subtype adapter itself.
     */
    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        RemotePuzzleApi.initMoshi(builder, commandDataMap, eventDataMap)

        // Selects the Puzzle subtype from the "type" field: for example, {"type":"Daily",…} is
        // read as DailyPuzzle and {"type":"Onboarding",…} as OnboardingPuzzle.
        val puzzleElementsAdapterFactory: JsonAdapter.Factory = PolymorphicJsonAdapterFactory
            .newBuilder(Puzzle::class.java, "type")
            .withSubtype(DailyPuzzle::class.java, "Daily")
            .withSubtype(OnboardingPuzzle::class.java, "Onboarding")
            .build()

        // Moshi tries added factories in the order they were added, so any Puzzle adapter that
        // RemotePuzzleApi.initMoshi registered earlier would take precedence over this one.
        builder.add(puzzleElementsAdapterFactory)

    }

    /**
     * Each entry builds a new view controller per call from the given Context and LifecycleOwner,
     * with its Compose content taken from a shared lambda held in ComposableSingletons.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = mapOf(
        ScreenName.OnboardingPuzzle to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner, content = ComposableSingletons.lambdaOnboardingPuzzle) },
        ScreenName.DailyPuzzle to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner, content = ComposableSingletons.lambdaDailyPuzzle) },
        ScreenName.FinishedDailyPuzzles to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner, content = ComposableSingletons.lambdaDailyPuzzlesFinished) },
        ScreenName.PuzzleList to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner, content = ComposableSingletons.lambdaPuzzleList) },
        ScreenName.PuzzleMatch to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner, content = ComposableSingletons.lambdaPuzzleMatch) },
        ScreenName.PuzzleGameStatusList to { context, lifecycleOwner -> composeViewController(context, lifecycleOwner, content = ComposableSingletons.lambdaPuzzleGameStatusList) },
    )
}
