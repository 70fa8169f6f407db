/*
 * Loads the profile of one user, taken from the navigation destination's arguments, and exposes it
 * as a UserProfileState that starts as Loading. onStart waits for the signed-in actor, reads the
 * user from cache, and fetches invitations, scorings, relationship, achievements and the user link
 * in parallel before building a Loaded state. It then keeps streaming refreshed copies of the user
 * into the state. mapEventToState turns UI events into flows: friend, block and report actions
 * mark the Loaded state busy while they run, and the other events navigate or start background
 * jobs.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.group.removeFriend
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScorings
import com.obledex.app.core.business.user.EloUserIds
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.OpenGamesArgs
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.domain.usecases.BlockUserUseCase
import com.obledex.app.core.domain.usecases.ReportUserUseCase
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.events.domain.usecases.LatestEventAchievementsUseCase
import com.obledex.app.feature.groups.domain.usecases.AddFriendUseCase
import com.obledex.app.feature.user.domain.usecases.RemoveInvitedUser
import com.obledex.app.feature.user.ui.profile.model.UserProfileGameBookmarkItem
import com.obledex.app.game.model.PlayerStatement
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class UserProfileBloc(
  destination: NavigationDestination,
  internal val invitation: Invitation,
  internal val userManager: UserManager,
  internal val groupManager: GroupManager,
  private val gamePackageManager: GamePackageRepository,
  internal val matchManager: MatchManager,
  private val challengeManager: ChallengeManager,
  internal val dialogManager: DialogManager,
  private val navigator: EloNavigation,
  private val languageRepository: LanguageRepository,
  internal val scoringManager: ScoringManager,
  internal val removeInvitedUser: RemoveInvitedUser,
  internal val latestTournamentAchievements: LatestEventAchievementsUseCase,
  internal val blockUser: BlockUserUseCase,
  internal val reportUser: ReportUserUseCase,
  private val application: EloApplication,
  private val addFriendUseCase: AddFriendUseCase,
  internal val gameCardManager: GameCardManager,
  internal val cardStack: CardStack,
  private val eloScreens: EloScreens,
) : AnyBloc<UserProfileState>(initialState = UserProfileState.Loading),
  ScreenViewModel {

  /**
   * Its debug lines in onStart are tagged with marker, so each load can be traced per profiled
   * user.
   */
  internal val logger = EloLogger()

  /**
   * Set once in init from destination.args. A missing argument or one of another type throws
   * before any loading starts.
   */
  internal val args: UserProfileArgs
  /**
   * This is the profiled user's id, copied from args. Every load, stream, friend action and
   * navigation in this bloc targets it.
   */
  internal val userId: String

  private val marker: Marker

  init {
    args = requireNotNull(destination.args) {
      "no args provided"
    }.let { args ->
      args as? UserProfileArgs
        ?: throw IllegalArgumentException("unable to cast args to ${UserProfileArgs::class.java.simpleName}")
    }
    userId = args.userId
    // Tags each log line with the profiled user's id.
    marker = Marker("$userId")
    // Called only after args, userId and marker are assigned, so work started from here can read
    // them.
    start()
  }

  override fun onStart() {
    coroutineScope.launch {
      // The profile is only loaded once a non-null actor user has been emitted, because
      // relationship, comparison and bookmark flags are all relative to the actor.
      logger.debug(marker = marker) { "load" }

      // load actor user
      val actor = userManager.actorUser
        .filterNotNull()
        .first()

      // load user by user id
      val user = userManager.userByUserId(
        userId = userId,
        fetchMode = FetchMode.Cached,
      )

      // A cache miss ends the load with the error state; no refresh stream is started in that
      // case.
      if (user == null) {
        updateState(::userLoadingError)
        return@launch
      }

      // map languages
      val languages = languageRepository.mapLanguages(user.languages)

      // Ids in EloUserIds.userIds get only the basic loaded state from actor and user.
      // Relationship, scorings, invitations and the refresh stream are skipped for them.
      if (EloUserIds.userIds.contains(userId)) {
        updateState { loadedUserState(actor, user) }
        return@launch
      }

      logger.debug(marker = marker) { "loaded title and game package" }

      // Stays null without a lookup when the user has no invitedBy id.
      val invitedBy = async {
        user.invitedBy?.let {
          userManager.userByUserId(
            userId = it,
            fetchMode = FetchMode.Cached,
          )
        }
      }

      // invitedUsers, the statistics, the achievements and the user link start as parallel
      // deferreds. Apart from the achievements, they are handed to loadProfileState unawaited.
      val invited = async {
        invitedUsers(user)
      }

      // load relationship
      val relationship = groupManager.relationship(actor.userId, user.userId)

      // Unlike the async jobs above, the relationship is awaited here, because PlayerStatement
      // below needs it.
      logger.debug(marker = marker) { "loaded relationship" }

      val gameScoringStatistic = async {
        scoringStatistic()
      }

      val comparisonStatistic = async {
        comparisonStatistic(actor)
      }

      logger.debug(marker = marker) { "loaded scorings" }

      // count active matches against this user
      val xvsy = matchManager.activeMatches.value.count {
        it.firstOpponent(actor.userId)?.userId == userId
      }

      // player statement for the game given in the args, if any
      val playerStatement = args.gameId?.let { gamePackageId ->
        gamePackageManager.gamePackage(gamePackageId)?.let { gamePackage ->
          PlayerStatement.create(
            application = application,
            actor = actor,
            user = user,
            relationship = relationship,
            gamePackage = gamePackage,
          )
        }
      }

      val latestTournamentAchievements = async {
        this@UserProfileBloc.latestTournamentAchievements(user.userId)
      }

      val userLink = async {
        userLink(user)
      }

      // The achievements are awaited here, before gameOfTheWeek and the report check run
      // sequentially.
      val tournamentAchievements = latestTournamentAchievements.await()
      val gameOfTheWeek = challengeManager.gameOfTheWeek()

      val canReportUser = reportUser.applicable(
        userId = userId,
      )

      // build the loaded state
      updateState {
        loadProfileState(
          invitedBy = invitedBy,
          invited = invited,
          actorUser = actor,
          user = user,
          gameOfTheWeek = gameOfTheWeek,
          scoringStatistic = gameScoringStatistic,
          comparisonStatistic = comparisonStatistic,
          userLink = userLink,
          relationship = relationship,
          activeMatches = xvsy,
          playerStatement = playerStatement,
          languages = languages,
          achievements = tournamentAchievements,
          canBeReported = canReportUser,
        )
      }

      // The refresh stream is launched in the load coroutine's own scope and runs after the Loaded
      // state exists. Each non-null user goes through setUserState, and null emissions are
      // skipped.
      userManager.streamUserByUserId(
        userId = userId,
        fetchMode = FetchMode.Refresh,
      ).onEach { streamedUser ->
        streamedUser?.let { setUserState(it) }
      }.launchIn(this)
    }
  }

  override fun onError(error: Throwable) {
    // On the JVM, coroutine cancellation throws this type. Leaving a screen therefore shows no
    // error dialog.
    if (error is CancellationException) {
      return
    }

    logger.error(error) { "unable to load user profile" }
    dialogManager.showError(error)
  }

  /**
   * Returns null when the user has no bookmark list at all, as opposed to an empty one, which
   * gives an empty list. Items follow the order of the packages returned by gamePackages.
   */
  internal suspend fun createGameBookmarks(
    actor: User,
    user: User,
    gameOfTheWeek: GameOfTheWeek?,
  ): List<UserProfileGameBookmarkItem>? {
    val gameBookmarks = user.gameBookmarks ?: return null

    val gamePackageIds = gameBookmarks.map { it.packageId }

    val results = gamePackageManager.gamePackages(gamePackageIds)

    val scorings = scoringManager.absGameScorings(user.userId, gamePackageIds)

    val now = EloClock.currentTimeMillis()

    return results.map {
      // A package with no scoring entry counts as 0. For example, with bookmarks A and B and a
      // scoring only for A with a total of 12, A gets 12 and B gets 0.
      val total = scorings[it.id]?.statistic?.total ?: 0
      val isOfTheWeek = gameOfTheWeek?.gameId == it.id
      // The bookmark flag reflects the actor's bookmarks, not those of the profiled user.
      val bookmarked = actor.isGameBookmarked(it.id)
      UserProfileGameBookmarkItem(
        gamePackage = it,
        totalPlayCount = total,
        isGameOfTheWeek = isOfTheWeek,
        isBookmark = bookmarked,
      )
    }
  }

  override fun mapEventToState(event: Any): Flow<UserProfileState> {
    return when (event) {
      is UserProfileEvent.Befriend, is UserProfileEvent.CancelFriendRequest, is UserProfileEvent.RemoveFriend -> {
        flow {
          // Friend actions run only from a Loaded state that is not already busy. Otherwise the
          // flow ends without emitting, so repeated taps are dropped.
          var state = currentState as? UserProfileState.Loaded ?: return@flow

          if (state.isBusy != null) {
            return@flow
          }

          //
          // emit updating relationship state
          //
          emit(state.copy(isBusy = UserProfileState.Busy.UpdatingRelationship))

          try {
            // load actor
            val actor = userManager.actorUser.filterNotNull().first()

            // load actorId
            val actorId = actor.userId

            // The next value is assigned in exactly one branch below; a failed add returns before
            // assignment.
            val relationship: Relationship?

            when (event) {
              is UserProfileEvent.CancelFriendRequest, is UserProfileEvent.RemoveFriend -> {
                groupManager.removeFriend(
                  actorUserId = actorId,
                  userId = userId,
                )
                // reload relationship
                relationship = groupManager.relationship(
                  actorUserId = actorId,
                  userId = userId,
                )
              }

              else -> {
                // A failed result only clears the busy flag and shows no dialog. On success, the
                // returned relationship replaces the shown one.
                addFriendUseCase(
                  actorUserId = actorId,
                  userId = userId,
                ).apply {
                  if (isFailure) {
                    emit(state.copy(isBusy = null))
                    return@flow
                  }

                  relationship = getOrNull()
                }
              }
            }

            // All emissions copy the state captured at the start, so changes made to the state
            // while the action ran are overwritten here.
            emit(state.copy(relationship = relationship, isBusy = null))
          } catch (error: Throwable) {
            if (error is CancellationException) {
              // Cancellation is rethrown so the flow stops instead of showing an error dialog and
              // emitting a non-busy state.
              throw error
            }
            dialogManager.showError(error)
            //
            // emit not busy state
            //
            emit(state.copy(isBusy = null))
          }
        }
      }

      is UserProfileEvent.BlockUser, is UserProfileEvent.UnblockUser -> {
        flow {
          // This branch does not check isBusy before setting the busy flag.
          var state = currentState as? UserProfileState.Loaded ?: return@flow
          val actorUserId = state.actor.userId

          //
          // emit updating relationship state
          //
          emit(state.copy(isBusy = UserProfileState.Busy.UpdatingRelationship))

          // Blocking also ends the matches and game cards with this user; the shown
          // relationship is reloaded from groupManager afterwards.
          coroutineScope.launch {
            // The captured state and actor id are passed to mapEventToStateBody, and this flow
            // completes right after the busy emission.
            mapEventToStateBody(event as UserProfileEvent, actorUserId, state)
          }
        }
      }

      is UserProfileEvent.ReportUser, is UserProfileEvent.SuspendUser -> {
        flow {
          var state = currentState as? UserProfileState.Loaded ?: return@flow

          if (state.isBusy != null) {
            return@flow
          }

          //
          // emit reporting user state
          //
          emit(state.copy(isBusy = UserProfileState.Busy.ReportingUser))

          // Runs outside the flow, so the flow completes right after the busy state is emitted.
          // The busy flag is cleared on whatever state is current when the report is done.
          coroutineScope.launch {
            // The bloc itself is handed over so reportUserAction can update its state once the
            // report finishes.
            reportUserAction(this@UserProfileBloc, event as UserProfileEvent)
          }
        }
      }

      is UserProfileEvent.Feedback -> {
        flow {
          // These navigation flows emit no state. The navigation happens only when the returned
          // flow is collected.
          eloScreens.gotoProvideFeedback()
        }
      }

      is UserProfileEvent.EloNews -> {
        flow {
          navigator.navigate(
            screenName = ScreenName.News,
          )
        }
      }

      is UserProfileEvent.StartMatch -> {
        flow {
          val args = GameStartArgs.PlayWithUser(
            userId = userId,
          )
          navigator.navigate(
            screenName = ScreenName.GameStart,
            args = args,
          )
        }
      }

      is UserProfileEvent.Chat -> {
        flow {
          // Chat and statistics take the raw user id as args, while open games wraps it in
          // OpenGamesArgs.ForUser.
          navigator.navigate(
            screenName = ScreenName.UserProfileChat,
            args = userId,
          )
        }
      }

      is UserProfileEvent.ShowStatistics -> {
        flow {
          navigator.navigate(
            screenName = ScreenName.UserStatistics,
            args = userId,
          )
        }
      }

      is UserProfileEvent.ShowOpenGames -> {
        flow {
          navigator.navigate(
            screenName = ScreenName.OpenGames,
            args = OpenGamesArgs.ForUser(
              userId = userId,
            ),
          )
        }
      }

      is UserProfileEvent.InvitedMeToElo -> {
        flow {
          // A state snapshot is required, but no busy state is emitted; SetActorUserInvitedBy runs
          // in the background with that snapshot.
          val state = currentState as? UserProfileState.Loaded ?: return@flow
          coroutineScope.launch {
            SetActorUserInvitedBy(this@UserProfileBloc, state)()
          }
        }
      }

      is UserProfileEvent.RemoveInvitedByActor -> {
        flow {
          var state = currentState as? UserProfileState.Loaded ?: return@flow

          // The state returned by ClearInvitedByState is emitted before the removal runs.
          // RemoveInvitedUserJob still receives the state from before that emission.
          emit(ClearInvitedByState()(state))

          coroutineScope.launch {
            RemoveInvitedUserJob(this@UserProfileBloc, state)()
          }
        }
      }

      else -> {
        // Events that are not matched above leave the state unchanged.
        emptyFlow()
      }
    }
  }
}
