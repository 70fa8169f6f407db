/*
 * Registers the game-start feature's objects with Koin and maps its screen names to Compose-backed
 * view controllers. In the module built by create, mappers and use cases are singletons, and each
 * screen's view model is a factory that takes its NavigationDestination as a runtime parameter and
 * pulls those shared singletons for everything else. Koin runs each get only when an instance is
 * requested, so the order of declarations inside the module does not matter. Every requested type
 * must still be registered in the running container, or resolution throws. viewControllerFactory
 * turns a ScreenName into a view hosting that screen's Compose content.
 */
package com.obledex.app.feature.gamestart

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ChangeFavoriteGameUseCase
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.billing.domain.usecases.GetFundingProgressUseCase
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.billing.domain.usecases.StartMatchCostUseCase
import com.obledex.app.billing.domain.usecases.StartMatchOfferCostUseCase
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.game.domain.usecases.StartMatchUseCase
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.onboarding.OnboardingRepository
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.SearchUsersUseCase
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.AutoSetGameBookmarkUseCase
import com.obledex.app.core.domain.usecases.MatchCountLimitExceededUseCase
import com.obledex.app.core.domain.usecases.SendMessageUseCase
import com.obledex.app.feature.gamestart.domain.usecases.ActiveMatchCountUseCase
import com.obledex.app.feature.gamestart.domain.usecases.CreateMatchOfferUseCase
import com.obledex.app.feature.gamestart.domain.usecases.DefaultMatchCountLimitExceededUseCase
import com.obledex.app.feature.gamestart.domain.usecases.GameSuggestionsUseCase
import com.obledex.app.feature.gamestart.domain.usecases.InviteWithGameStartableUseCase
import com.obledex.app.feature.gamestart.domain.usecases.LoadGameStartRoomsUseCase
import com.obledex.app.feature.gamestart.domain.usecases.LoadGamesUseCase
import com.obledex.app.feature.gamestart.domain.usecases.LoadPlayersUseCase
import com.obledex.app.feature.gamestart.domain.usecases.LoadUserPlayersUseCase
import com.obledex.app.feature.gamestart.domain.usecases.MatchOfferStartableUseCase
import com.obledex.app.feature.gamestart.domain.usecases.PlayWithRoomMatchStartableUseCase
import com.obledex.app.feature.gamestart.domain.usecases.PlayWithUseCase
import com.obledex.app.feature.gamestart.domain.usecases.PlayWithUserMatchStartableUseCase
import com.obledex.app.feature.gamestart.domain.usecases.PoolMatchesUseCase
import com.obledex.app.feature.gamestart.domain.usecases.ShowMatchUseCase
import com.obledex.app.feature.gamestart.ui.desktop.GamesSectionMapper
import com.obledex.app.feature.gamestart.ui.desktop.GamesViewModel
import com.obledex.app.feature.gamestart.ui.favorgame.FavorGameViewModel
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileViewModel
import com.obledex.app.feature.gamestart.ui.gamestart.viewmodel.GameStartViewModel
import com.obledex.app.feature.gamestart.ui.groupsmatchoffer.GroupsMatchOfferViewModel
import com.obledex.app.feature.gamestart.ui.invitewithgame.InviteWithGameViewModel
import com.obledex.app.feature.gamestart.ui.manual.GameManualViewModel
import com.obledex.app.feature.gamestart.ui.mappers.GamesListMapper
import com.obledex.app.feature.gamestart.ui.mappers.UserToPlayerMapper
import com.obledex.app.feature.gamestart.ui.playwithfriends.PlayWithFriendsViewModel
import com.obledex.app.feature.gamestart.ui.playwithroom.PlayWithRoomViewModel
import com.obledex.app.feature.gamestart.ui.playwithuser.PlayWithUserViewModel
import com.obledex.app.feature.gamestart.ui.replacegamebookmark.bloc.ReplaceGameBookmarkBloc
import com.obledex.app.feature.poolmatches.domain.repository.PoolMatchManager
import com.obledex.app.feature.poolmatches.domain.usecases.JoinPoolMatchUseCase
import com.obledex.app.feature.puzzle.domain.usecase.GetActivePuzzleUseCase
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * As a Kotlin object there is exactly one instance, and it meets the EloUiModule contract through
 * create, viewControllerFactory, start and initMoshi.
 */
public object GameStartModule : EloUiModule {
  /**
   * As a const val, 5 is inlined into each caller at compile time, so a changed value reaches only
   * code recompiled against this object.
   */
  public const val LockedTotalPlayedCount: Int = 5

  /**
   * Returns a new Module definition on each call; none of the lambdas inside run here, only later
   * when Koin resolves the matching type.
   */
  public override fun create(buildConfig: EloBuildConfig): Module = module {
    // single keeps one instance per Koin container, created on first request, so
    // LoadUserPlayersUseCase and PlayWithFriendsViewModel below both get this same mapper and any
    // state it holds.
    single<UserToPlayerMapper> {
      UserToPlayerMapper(get<ScoringManager>(),get<MatchManager>(),get<LoadUserInfosUseCase>(),get<MatchStartableUseCase>(),get<GroupManager>(),get<StartMatchCostUseCase>())
    }
    // GameSuggestionsUseCase is declared further down, which works because get runs at resolution
    // time, after all definitions are loaded.
    single<GamesSectionMapper> {
      GamesSectionMapper(get<RankingManager>(),get<ScoringManager>(),get<GameSuggestionsUseCase>(),get<ConfigManager>(),get<GetFundingProgressUseCase>())
    }
    // Bound under the StartMatchUseCase type, so a request for StartMatchUseCase yields a
    // PlayWithUseCase, while a request for PlayWithUseCase by its own type finds no definition in
    // this module. GameProfileViewModel, PlayWithFriendsViewModel and PlayWithUserViewModel all
    // receive this one instance.
    single<StartMatchUseCase> {
      PlayWithUseCase(get<ChallengeManager>(),get<GameCardManager>(),get<MatchManager>(),get<AutoSetGameBookmarkUseCase>(),get<DialogManager>(),get<CheckSufficientHoldingAmountUseCase>(),get<MatchCountLimitExceededUseCase>(),get<ScoringManager>(),get<EloNavigation>())
    }
    // The only definition here that is given ApplicationScope. Being single, this instance is
    // shared by five screen view models: GameProfile, GroupsMatchOffer, PlayWithFriends,
    // PlayWithUser and InviteWithGame.
    single<ShowMatchUseCase> {
      ShowMatchUseCase(get<GameCardManager>(),get<MatchOfferManager>(),get<MatchManager>(),get<ApplicationScope>(),get<EloNavigation>())
    }
    single<PoolMatchesUseCase> {
      PoolMatchesUseCase(get<PoolMatchManager>(),get<ScoringManager>(),get<LoadUserInfosUseCase>())
    }
    // The Context comes from the container once and is then kept by this singleton for as long as
    // the container lives.
    single<LoadGamesUseCase> {
      LoadGamesUseCase(get<GamePackageRepository>(),get<OnlineStatusManager>(),get<Context>())
    }
    single<GamesListMapper> {
      GamesListMapper(get<ChallengeManager>(),get<ConfigManager>())
    }
    // MatchCountLimitExceededUseCase resolves to the DefaultMatchCountLimitExceededUseCase bound
    // below. Together with CheckSufficientHoldingAmountUseCase, these are the same instances
    // PlayWithUseCase gets, so creating an offer and starting a match run the same checks.
    single<CreateMatchOfferUseCase> {
      CreateMatchOfferUseCase(get<MatchOfferManager>(),get<GameCardManager>(),get<CheckSufficientHoldingAmountUseCase>(),get<MatchCountLimitExceededUseCase>(),get<AutoSetGameBookmarkUseCase>(),get<SendMessageUseCase>())
    }
    single<ChangeFavoriteGameUseCase> {
      ChangeFavoriteGameUseCase(get<ActorManager>(),get<CheckSufficientHoldingAmountUseCase>(),get<ProductRepository>())
    }
    // Depends on MatchOfferStartableUseCase, declared just below, so this use case and any direct
    // consumer of MatchOfferStartableUseCase share one instance.
    single<LoadGameStartRoomsUseCase> {
      LoadGameStartRoomsUseCase(get<GroupManager>(),get<GamePackageRepository>(),get<MatchOfferManager>(),get<MatchOfferStartableUseCase>(),get<StartMatchOfferCostUseCase>())
    }
    single<LoadUserPlayersUseCase> {
      LoadUserPlayersUseCase(get<LoadUserInfosUseCase>(),get<UserToPlayerMapper>(),get<MatchManager>(),get<GroupManager>())
    }
    single<MatchOfferStartableUseCase> {
      MatchOfferStartableUseCase(get<GroupManager>(),get<MatchOfferManager>())
    }
    // Each of the three startable checks wraps the shared MatchStartableUseCase with GroupManager
    // and a cost use case. This user check uses StartMatchCostUseCase, while the room and invite
    // checks use StartMatchOfferCostUseCase.
    single<PlayWithUserMatchStartableUseCase> {
      PlayWithUserMatchStartableUseCase(get<MatchStartableUseCase>(),get<GroupManager>(),get<MatchManager>(),get<StartMatchCostUseCase>())
    }
    single<PlayWithRoomMatchStartableUseCase> {
      PlayWithRoomMatchStartableUseCase(get<MatchStartableUseCase>(),get<GroupManager>(),get<ChallengeManager>(),get<MatchOfferManager>(),get<StartMatchOfferCostUseCase>())
    }
    single<InviteWithGameStartableUseCase> {
      InviteWithGameStartableUseCase(get<MatchStartableUseCase>(),get<GroupManager>(),get<StartMatchOfferCostUseCase>())
    }
    single<LoadPlayersUseCase> {
      LoadPlayersUseCase(get<MatchStartableUseCase>(),get<StartMatchCostUseCase>())
    }
    // Interface bound to its default implementation, which gets DialogManager, Context and
    // ActorManager besides the match and offer managers. One instance serves PlayWithUseCase,
    // CreateMatchOfferUseCase and PlayWithRoomViewModel.
    single<MatchCountLimitExceededUseCase> {
      DefaultMatchCountLimitExceededUseCase(get<ConfigManager>(),get<MatchManager>(),get<MatchOfferManager>(),get<Context>(),get<DialogManager>(),get<ActorManager>())
    }
    single<ActiveMatchCountUseCase> {
      ActiveMatchCountUseCase(get<OnlineStatusManager>(),get<GamePackageRepository>())
    }
    // Combines config, game packages, online status, scores and onboarding state; within this
    // module only GamesSectionMapper consumes it.
    single<GameSuggestionsUseCase> {
      GameSuggestionsUseCase(get<ConfigManager>(),get<GamePackageRepository>(),get<OnlineStatusManager>(),get<ScoringManager>(),get<OnboardingRepository>())
    }
    // factory builds a new view model on every request. params.get reads the NavigationDestination
    // the caller passed through parametersOf, and resolution fails if no such parameter was
    // supplied. Every injected dependency is a shared instance resolved from the container.
    factory<GameStartViewModel> { params ->
        GameStartViewModel(params.get<NavigationDestination>(),
      get<LoadGamesUseCase>(),
      get<GamesListMapper>(),
      get<UserManager>(),
      get<EloNavigation>(),
      get<Invitation>(),
      get<GamePackageRepository>(),
      get<ScoringManager>(),
      get<ChallengeManager>(),
      )
    }
    // Arguments are positional, so each get must line up with the GameProfileViewModel constructor
    // parameter of the same type. Its use cases are the same singletons the other screens use.
    factory<GameProfileViewModel> { params ->
        GameProfileViewModel(params.get<NavigationDestination>(),
      get<StartMatchUseCase>(),
      get<JoinPoolMatchUseCase>(),
      get<PoolMatchesUseCase>(),
      get<MatchStartableUseCase>(),
      get<LoadPlayersUseCase>(),
      get<ShowMatchUseCase>(),
      get<StartMatchCostUseCase>(),
      get<EloBuildConfig>(),
      get<CheckSufficientHoldingAmountUseCase>(),
      get<GetActivePuzzleUseCase>(),
      get<EloNavigation>(),
      get<UserManager>(),
      get<GamePackageRepository>(),
      get<MatchManager>(),
      get<ScoringManager>(),
      get<GamePackageRepository>(),
      )
    }
    // The manual screen needs only its destination and GamePackageRepository.
    factory<GameManualViewModel> { params ->
        GameManualViewModel(params.get<NavigationDestination>(),
      get<GamePackageRepository>(),
      )
    }
    factory<GroupsMatchOfferViewModel> { params ->
        GroupsMatchOfferViewModel(params.get<NavigationDestination>(),
      get<LoadGameStartRoomsUseCase>(),
      get<CreateMatchOfferUseCase>(),
      get<ShowMatchUseCase>(),
      get<ActorManager>(),
      get<GamePackageRepository>(),
      get<EloNavigation>(),
      )
    }
    // Same factory pattern, but it receives EloApplication rather than EloNavigation, along with
    // the ChangeFavoriteGameUseCase that FavorGameViewModel also uses.
    factory<ReplaceGameBookmarkBloc> { params ->
        ReplaceGameBookmarkBloc(params.get<NavigationDestination>(),
      get<EloApplication>(),
      get<ChangeFavoriteGameUseCase>(),
      )
    }
    // Receives both StartMatchUseCase and CreateMatchOfferUseCase, plus both
    // LoadGameStartRoomsUseCase and LoadUserPlayersUseCase. It therefore draws on the same
    // singletons that the GroupsMatchOffer and PlayWithUser screens use.
    factory<PlayWithFriendsViewModel> { params ->
        PlayWithFriendsViewModel(params.get<NavigationDestination>(),
      get<UserManager>(),
      get<UserToPlayerMapper>(),
      get<StartMatchUseCase>(),
      get<SearchUsersUseCase>(),
      get<GamePackageRepository>(),
      get<LoadGameStartRoomsUseCase>(),
      get<LoadUserPlayersUseCase>(),
      get<ShowMatchUseCase>(),
      get<CreateMatchOfferUseCase>(),
      get<EloNavigation>(),
      get<CheckSufficientHoldingAmountUseCase>(),
      )
    }
    // Shares the single ChangeFavoriteGameUseCase instance with ReplaceGameBookmarkBloc.
    factory<FavorGameViewModel> { params ->
        FavorGameViewModel(params.get<NavigationDestination>(),
      get<ChangeFavoriteGameUseCase>(),
      get<UserManager>(),
      get<GamePackageRepository>(),
      get<EloNavigation>(),
      get<ChallengeManager>(),
      )
    }
    // Uses PlayWithUserMatchStartableUseCase for its start check, while the room and invite
    // screens below each take their own matching check.
    factory<PlayWithUserViewModel> { params ->
        PlayWithUserViewModel(params.get<NavigationDestination>(),
      get<UserManager>(),
      get<PlayWithUserMatchStartableUseCase>(),
      get<GamePackageRepository>(),
      get<StartMatchUseCase>(),
      get<ShowMatchUseCase>(),
      )
    }
    // Also receives CheckSufficientHoldingAmountUseCase and MatchCountLimitExceededUseCase
    // directly, the same instances that PlayWithUseCase and CreateMatchOfferUseCase hold.
    factory<PlayWithRoomViewModel> { params ->
        PlayWithRoomViewModel(params.get<NavigationDestination>(),
      get<UserManager>(),
      get<PlayWithRoomMatchStartableUseCase>(),
      get<GamePackageRepository>(),
      get<EloNavigation>(),
      get<CheckSufficientHoldingAmountUseCase>(),
      get<MatchCountLimitExceededUseCase>(),
      )
    }
    // Creates offers through the same CreateMatchOfferUseCase singleton as
    // GroupsMatchOfferViewModel and PlayWithFriendsViewModel.
    factory<InviteWithGameViewModel> { params ->
        InviteWithGameViewModel(params.get<NavigationDestination>(),
      get<UserManager>(),
      get<CreateMatchOfferUseCase>(),
      get<GamePackageRepository>(),
      get<InviteWithGameStartableUseCase>(),
      get<ShowMatchUseCase>(),
      )
    }
    // Unlike the other screen view models it takes no parameters, so it can be resolved without
    // parametersOf.
    factory<GamesViewModel> {
        GamesViewModel(get<ActorManager>(),
      get<ScoringManager>(),
      get<ChallengeManager>(),
      get<PoolMatchManager>(),
      get<MatchManager>(),
      get<LoadGamesUseCase>(),
      get<GamesSectionMapper>(),
      get<ObserveAssetUseCase>(),
      get<EloNavigation>(),
      )
    }
  }

  /**
   * The map is built once, when the object initializes. Each lambda runs whenever a controller for
   * its screen is needed and builds a new ViewController from the given Context and
   * LifecycleOwner. Only ReplaceGameBookmark passes explicit LayoutParams, full parent width with
   * height wrapped to its content; every other screen uses composeViewController's default.
   * Looking up a ScreenName that is absent from the map returns null.
   */
  public override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> =
    mapOf<ScreenName, (Context, LifecycleOwner) -> ViewController>(
            ScreenName.GameStart to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-1`)
        },
        ScreenName.Games to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-2`)
        },
        ScreenName.GameProfile to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-3`)
        },
        ScreenName.GameManual to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-4`)
        },
        ScreenName.GroupsMatchOffer to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-5`)
        },
        ScreenName.ReplaceGameBookmark to { ctx, owner ->
          composeViewController(
        ctx,
        owner,
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT),
        content = ComposableSingletonsGameStartModule.`lambda-6`)
        },
        ScreenName.PlayWithFriends to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-7`)
        },
        ScreenName.FavorGame to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-8`)
        },
        ScreenName.PlayWithUser to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-9`)
        },
        ScreenName.PlayWithRoom to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-10`)
        },
        ScreenName.InviteWithGame to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-11`)
        },
        ScreenName.ContinueSeries to { ctx, owner ->
          composeViewController(ctx, owner, content = ComposableSingletonsGameStartModule.`lambda-12`)
        }
    )

  /**
   * Adds nothing beyond the EloUiModule implementation; anything placed after super.start would
   * run once the base startup has finished and may suspend.
   */
  public override suspend fun start(koin: Koin) {
    super.start(koin)
  }

  /**
   * Passes the Moshi builder and both type maps through unchanged, so this module registers no
   * adapters of its own.
   */
  public override fun initMoshi(
    builder: Moshi.Builder,
    typeMap: Map<String, Class<*>>,
    otherTypeMap: Map<String, Class<*>>,
  ) {
    super.initMoshi(builder, typeMap, otherTypeMap)
  }
}
