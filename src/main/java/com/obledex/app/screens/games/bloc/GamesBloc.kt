/*
 * Drives the games screen: it starts in Loading, builds a full LanesData snapshot once the screen
 * is resumed, and then keeps that snapshot current. The snapshot is either Loaded or Onboarding,
 * chosen by whether all lanes are unlocked. Manager flows for active matches, groups and game of
 * the week are turned into events and handled in mapEventToState, which emits updated copies of
 * the current LanesData. Holdings and actor-user changes update the state directly. UI events
 * mostly navigate, and handlers that read the state do nothing until it is LanesData, so they are
 * dropped while loading is still in progress. Pool match items come from the PoolMatches and
 * RandomPoolMatch helpers and are rebuilt when the actor changes, when groups change and when the
 * Pool lane is unlocked.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.assetCount
import com.obledex.app.billing.usecases.GetHoldingsUseCase
import com.obledex.app.billing.usecases.ObserveHoldingsUseCase
import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.android.lifecycle.repeatWhenResumed
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.application.updateSetting
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.bloc.updateStateOf
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.friendsGroup
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScorings
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.EloPlusTicketsArgs
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.screens.games.model.GameOfTheWeek
import com.obledex.app.screens.games.model.LockedLaneTaskType
import com.obledex.app.screens.games.model.PoolMatchItem
import com.obledex.app.screens.games.model.currentOnboardingStage
import com.obledex.app.screens.games.model.isLaneLocked
import com.obledex.app.screens.onboarding.OnboardingManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import java.util.Date
import kotlin.time.DurationUnit

/**
 * Bloc over GamesState, starting in Loading; the lifecycle passed in decides when the observing
 * work in onStart runs.
 */
class GamesBloc(
    private val lifecycle: EloLifecyle
) : AnyBloc<GamesState>(GamesState.Loading), KoinComponent {
    private val logger = EloLogger()

    /**
     * Dependencies taken with get() are resolved from Koin when the bloc is built, while the by
     * inject() ones are resolved on first use.
     */
    private val actorManager: ActorManager = get()
    private val navigator: EloNavigation = get()
    private val gamePackageManager: GamePackageManager = get()
    private val challengeManager: ChallengeManager = get()
    private val groupManager: GroupManager = get()
    private val userManager: UserManager = get()
    private val matchManager: MatchManager by inject()
    private val onboardingManager: OnboardingManager by inject()
    private val achievementManager: AchievementManager by inject()
    private val scoringManager: ScoringManager by inject()
    /**
     * Bookmark helper owned by this bloc; its cooldownInternal gives the bookmark end dates and
     * its editBookmark opens bookmark editing.
     */
    private val gameBookmarks = GameBookmarks()
    private val gameManager: GameManager = get()
    private val getHoldings: GetHoldingsUseCase by inject()
    private val observeHoldings: ObserveHoldingsUseCase by inject()
    /**
     * The two bare get() arguments are resolved from Koin by the parameter types PoolMatches
     * declares.
     */
    private val poolMatches =
        PoolMatches(get(), scoringManager, userManager, achievementManager, gameManager, get())
    private val randomPoolMatch = RandomPoolMatch(gamePackageManager, achievementManager, scoringManager)

    /**
     * Property initializers and init blocks run in declaration order, so every field above is set
     * before start() runs here.
     */
    init {
        logger.info { "init" }
        start()
    }

    /**
     * CancellationException is ignored because cancelling coroutines is routine here, for example
     * when collectLatest drops an older block, and it should not reach the user as an error
     * dialog; all other errors are logged and shown in a dialog.
     */
    override fun onError(error: Throwable) {
        if (error is CancellationException) return
        logger.error(error) { "onError - $error" }
        get<DialogManager>().showError(error)
    }

    /**
     * Everything below runs inside repeatWhenResumed tied to the screen lifecycle, and the
     * collectors are launched as children of that block's scope.
     */
    override fun onStart() {
        coroutineScope.repeatWhenResumed(lifecycle) {
            logger.debug { "onStart" }
            val onlineStatusManager: OnlineStatusManager = get()
            // A full load runs only when no LanesData exists yet; on a later resume the existing
            // snapshot is kept and the collectors below refresh it.
            if (currentState !is GamesState.LanesData) {
                load()
            }
            // Changes are sent as events rather than written to the state, so they pass through
            // mapEventToState and its checks against the current state.
            launch {
                matchManager.activeMatches.collect { activeMatches ->
                    add(GamesEvent.ActiveMatchesChanged(activeMatches))
                }
            }
            launch {
                groupManager.observeGroups().collect { groups ->
                    add(GamesEvent.GroupsChanged(groups))
                }
            }
            // These two collectors only log the online user ids and counters; they do not touch
            // the state.
            launch { onlineStatusManager.onlineUserIds.collectLatest { logger.debug { "1. onlineUserIds: $it" } } }
            launch { onlineStatusManager.counters.collectLatest { logger.debug { "2. counters $it" } } }
            // Only Ticket holdings matter here. The count is read again from getHoldings() rather
            // than taken from the emitted item, and updateStateOf limits the change to a LanesData
            // state.
            observeHoldings()
                .filter { it.asset == Asset.Ticket }
                .onEach {
                    // refresh the ticket amount shown in the lanes
                    val actorTickets = getHoldings().assetCount(Asset.Ticket)
                    updateStateOf<GamesState.LanesData> { currentState ->
                        currentState.update(actorTickets = actorTickets)
                    }
                }.launchIn(this)
            launch { observeGameOfTheWeek() }
            // This collector is not launched, so it runs last, after the launches above have
            // started. collectLatest cancels a running onActorChanged when a newer user arrives.
            actorManager.actorUser.filterNotNull().collectLatest {
                logger.debug { "actorUser: $it" }
                onActorChanged(it)
            }
        }
    }

    /**
     * Builds the whole screen state in one pass and finishes with a single updateState. The only
     * exception is users without unlockedLanes settings, who first get a placeholder Onboarding
     * state.
     */
    private suspend fun load() {
        val now = EloClock.currentTimeMillis()
        logger.info { "loading" }
        val actorUser = actorManager.actorUser()
        val lockedLaneTaskType = lockedLaneTaskType(actorUser)
        logger.info { "loading getUnlockedAllLanes" }
        val unlockedAllLanes = getUnlockedAllLanes(actorUser)
        // When no unlockedLanes setting exists, an Onboarding state with empty data is published
        // at once so onboarding shows during the slower loads below; the state built later
        // replaces it.
        if (actorUser.settings?.unlockedLanes == null) {
            val onboardingState =
                currentOnboardingStage(lockedLaneTaskType, actorUser.gameBookmarks, false, null)
            logger.info { "updating onboardingState" }
            updateState {
                GamesState.Onboarding(
                    onboardingStage = onboardingState,
                    actorUser = actorUser,
                    actorTickets = null, // onboarding hides the tickets
                    actorTitle = null,
                    gameBookmarks = emptyList(),
                    gameOfTheWeek = null,
                    groups = mapOf(),
                    friends = listOf(),
                    activeMatches = listOf(),
                    poolMatches = listOf(),
                    randomFriendPoolMatch = null,
                    actorPoolMatches = listOf(),
                    counters = GamesState.Counters(actorScoring = emptyMap())
                )
            }
        }
        val groups = groupManager.groups()
        val friends = createFriends(actorUser, groups.values)
        // The game of the week becomes null when either its package or its game JSON cannot be
        // found.
        val gameOfTheWeek = gameManager.gameOfTheWeek()
            ?.let { gameOfTheWeek ->
                val gamePackage = gamePackageManager.gamePackage(gameOfTheWeek.gameId) ?: return@let null
                val gameJson = gamePackageManager.gameJson(gameOfTheWeek.gameId) ?: return@let null
                GameOfTheWeek(
                    challengeId = gameOfTheWeek.challengeId,
                    gamePackage = gamePackage,
                    gameJson = gameJson,
                    endDate = gameOfTheWeek.endDate,
                    hasVoted = gameOfTheWeek.voting?.second?.vote != null
                )
            }
        // Takes the active matches held by the manager at this moment; later changes arrive
        // through ActiveMatchesChanged.
        val activeMatches = matchManager.activeMatches.value
        val currentState = currentState
        // Pool matches from an earlier LanesData, if any, are handed to PoolMatches.observe
        // together with the actor.
        val previousPoolMatches =
            (currentState as? GamesState.LanesData)?.poolMatches
        // Only the first value of the pool-match flow is used; later pool-match changes are not
        // observed from here.
        val poolMatches = poolMatches.observe(actorUser, previousPoolMatches).first()
        val randomFriendPoolMatch = randomPoolMatch.create(
            actorUser = actorUser,
            activeMatches = activeMatches,
            friends = friends
        )
        // A title is looked up only when titleIdIfPremium is not null.
        val title = actorUser.titleIdIfPremium?.let { achievementManager.titleOf(it) }
        val actorTickets = getHoldings().assetCount(Asset.Ticket)
        val bookmarks = createActorBookmarks(actorUser)
        val actorScoring = createActorScorings(actorUser, gameOfTheWeek, activeMatches)
        val counters = GamesState.Counters(actorScoring = actorScoring)
        logger.info { "loading finished $actorUser $lockedLaneTaskType $poolMatches ${EloClock.currentTimeMillis() - now}ms" }
        // Unlocking all lanes decides between the two LanesData shapes. Both get the same data;
        // only Onboarding adds an onboarding stage.
        val state: GamesState.LanesData = if (unlockedAllLanes) {
            val actorPoolMatches = actorPoolMatches(actorUser, activeMatches)
            GamesState.Loaded(
                actorUser = actorUser,
                actorTickets = actorTickets,
                actorTitle = title,
                gameBookmarks = bookmarks,
                actorPoolMatches = actorPoolMatches,
                groups = groups,
                friends = friends,
                gameOfTheWeek = gameOfTheWeek,
                activeMatches = activeMatches,
                poolMatches = poolMatches,
                randomFriendPoolMatch = randomFriendPoolMatch,
                counters = counters
            )
        } else {
            // Unlike the placeholder above, this stage uses the user's real premium flag and
            // ticket count.
            val onboardingStage = currentOnboardingStage(
                lockedLaneTaskType,
                actorUser.gameBookmarks,
                actorUser.premium,
                actorTickets
            )
            val actorPoolMatches = actorPoolMatches(actorUser, activeMatches)
            GamesState.Onboarding(
                onboardingStage = onboardingStage,
                actorUser = actorUser,
                actorTickets = actorTickets,
                actorTitle = title,
                gameBookmarks = bookmarks,
                actorPoolMatches = actorPoolMatches,
                groups = groups,
                friends = friends,
                gameOfTheWeek = gameOfTheWeek,
                activeMatches = activeMatches,
                poolMatches = poolMatches,
                randomFriendPoolMatch = randomFriendPoolMatch,
                counters = counters
            )
        }
        updateState { state }
    }

    /**
     * Maps the actor's bookmarks to screen items and drops any whose game package cannot be found.
     * The result is empty when the user has no bookmarks.
     */
    private suspend fun createActorBookmarks(actorUser: User): List<GamesState.Bookmark> {
        return actorUser.gameBookmarks
            ?.mapNotNull {
                val gamePackage = gamePackageManager.gamePackage(it.packageId) ?: return@mapNotNull null
                val cooldown = gameBookmarks.cooldownInternal
                // Premium users and temporary bookmarks get no end date. For the others it is
                // creation time plus the cooldown: created at 1,000,000 ms with a 24 h cooldown
                // (86,400,000 ms), the end date is 87,400,000 ms.
                val endDate = if (actorUser.premium || it.type == GameBookmarkType.Temporary) null else {
                    Date(it.creationDate.time + cooldown.toDouble(DurationUnit.MILLISECONDS).toLong())
                }
                GamesState.Bookmark(
                    gamePackage = gamePackage,
                    bookmarkType = it.type,
                    creationDate = it.creationDate,
                    endDate = endDate,
                    cooldown = cooldown
                )
            }
            .orEmpty()
    }

    /**
     * Collects until cancelled, so it runs in its own launch. Each emission becomes a
     * GameOfTheWeek, or null when the challenge, package or JSON is missing, and is sent as an
     * event whose handler skips values equal to the current one.
     */
    private suspend fun observeGameOfTheWeek() {
        challengeManager.gameOfTheWeek.collect { gameOfTheWeek ->
            logger.debug { "gameOfTheWeek changed $gameOfTheWeek" }
            val gamePackage = gameOfTheWeek?.let { gamePackageManager.gamePackage(it.gameId) }
            val gameJson = gameOfTheWeek?.let { gamePackageManager.gameJson(it.gameId) }
            val changed = if (gameOfTheWeek == null || gamePackage == null || gameJson == null) null else {
                GameOfTheWeek(
                    challengeId = gameOfTheWeek.challengeId,
                    gamePackage = gamePackage,
                    gameJson = gameJson,
                    endDate = gameOfTheWeek.endDate,
                    hasVoted = gameOfTheWeek.voting?.second?.vote != null
                )
            }
            add(GamesEvent.GameOfTheWeekChanged(changed))
        }
    }

    /**
     * Returns null when all lanes are unlocked; otherwise returns the task type LockedLaneTaskType
     * builds for this user.
     */
    private suspend fun lockedLaneTaskType(actorUser: User): LockedLaneTaskType<*>? {
        return if (getUnlockedAllLanes(actorUser)) null else {
            LockedLaneTaskType.create(actorUser)
        }
    }

    /**
     * Does nothing until a LanesData state exists or when the new user equals the one already in
     * the state.
     */
    private suspend fun onActorChanged(actorUser: User) {
        val previousState = currentState as? GamesState.LanesData ?: return
        if (previousState.actorUser == actorUser) return
        logger.debug { "onActorChanged $actorUser" }
        // The third bookmark lane unlocks on its own once the user has three or more bookmarks:
        // with 3 bookmarks and the lane locked it is unlocked, with 2 nothing happens.
        if (actorUser.isLaneLocked(UnlockedLane.Bookmark3)) {
            val bookmarkCount = actorUser.gameBookmarks?.size ?: 0
            if (bookmarkCount >= 3) {
                unlockLane(actorUser, UnlockedLane.Bookmark3)
            }
        }
        // Pool matches are rebuilt for the new user from the previous ones, and the user and pool
        // matches are written together in one update.
        val poolMatches = poolMatches.observe(actorUser, previousState.poolMatches).first()
        updateStateOf<GamesState.LanesData> { currentState ->
            logger.debug { "5. onActorChanged $actorUser $poolMatches" }
            currentState.update(
                actorUser = actorUser,
                poolMatches = poolMatches
            )
        }
    }

    /**
     * Each event becomes a flow. Events that only navigate emit nothing, and event types not
     * listed here give an empty flow.
     */
    override fun CoroutineScope.mapEventToState(
        event: Any
    ): Flow<GamesState> = when (event) {
        is GamesEvent.ActiveMatchesChanged -> flow { onActiveMatchesChanged(event) }
        is GamesEvent.GroupsChanged -> flow {
            val currentState = currentState as? GamesState.LanesData ?: return@flow
            onGroupsChanged(currentState, event)
        }

        is GamesEvent.GameOfTheWeekChanged -> flow {
            val currentState = currentState as? GamesState.LanesData ?: return@flow
            // Equal values are not emitted again, so a repeated game of the week does not cause a
            // redundant state.
            if (currentState.gameOfTheWeek == event.gameOfTheWeek) return@flow
            emit(currentState.update(gameOfTheWeek = event.gameOfTheWeek))
        }

        is GamesEvent.SetBookmark -> flow {
            val currentState = currentState as? GamesState.LanesData ?: return@flow
            // During onboarding without game suggestions, the user is sent to pick a category
            // before choosing a favorite.
            if (currentState is GamesState.Onboarding && onboardingManager.gameSuggestions == null) {
                navigator.navigate(ScreenName.OnboardingSelectCategory)
            } else {
                selectFavoriteGame(currentState.actorUser)
            }
        }

        is GamesEvent.EditBookmark -> flow {
            val currentState = currentState as? GamesState.LanesData ?: return@flow
            // The index from the event picks which bookmark slot is edited.
            gameBookmarks.editBookmark(currentState.actorUser, event.index)
        }

        is GamesEvent.GotoSubscription -> flow {
            navigator.navigate(ScreenName.Subscription, SubscriptionOrigin.LockedFavoriteSlot)
        }

        is GamesEvent.PoolMatchItemClicked -> flow {
            val currentState = currentState as? GamesState.LanesData ?: return@flow
            // Only items in the Available or Dummy state start a join; taps on any other state are
            // ignored.
            when (event.item.state) {
                is PoolMatchItem.State.Available, is PoolMatchItem.State.Dummy -> Unit
                else -> return@flow
            }
            // The join runs in the bloc's scope, so this event's flow completes right away. After
            // joining, the callback opens the actor's games.
            coroutineScope.launch {
                poolMatches.autoJoin(
                    actorUser = currentState.actorUser,
                    previousPoolMatches = currentState.poolMatches,
                ) {
                    navigator.navigate(navigator.openGames(currentState.actorUser.userId))
                }
            }
        }

        is GamesEvent.ActorPoolMatchesClicked -> flow {
            val currentState = currentState as? GamesState.LanesData ?: return@flow
            // Exactly one match opens that match's card directly; any other count opens the
            // actor's games list instead.
            if (event.item.matchCount != 1) {
                navigator.navigate(navigator.openGames(currentState.actorUser.userId))
            } else {
                val gameCardManager = get<GameCardManager>()
                gameCardManager.showGame(event.item.matches.first().matchId, true)
                navigator.navigate(ScreenName.CardStack)
            }
        }

        is GamesEvent.OnlineStatusChanged -> flow {
            val currentState = currentState as? GamesState.LanesData ?: return@flow
            // Online status is emitted only when it differs from the current value.
            if (currentState.onlineStatus == event.onlineStatus) return@flow
            emit(currentState.update(onlineStatus = event.onlineStatus))
        }

        is GamesEvent.CountersChanged -> flow {
            val currentState = currentState as? GamesState.LanesData ?: return@flow
            // This is an identity check. Only onlineCount and activeMatchCount are taken from the
            // event, and the actor's scorings are kept.
            if (currentState.counters === event.counters) return@flow
            emit(
                currentState.update(
                    counters = currentState.counters.copy(
                        onlineCount = event.counters.onlineCount,
                        activeMatchCount = event.counters.activeMatchCount
                    )
                )
            )
        }

        is GamesEvent.UnlockLane -> flow {
            val currentState = currentState as? GamesState.LanesData ?: return@flow
            val actorUser = currentState.actorUser
            // The invitation bonus cannot be unlocked before anyone has been invited. Instead, the
            // user is sent to create a challenge match, and the lane stays locked.
            if (event.unlockedLane == UnlockedLane.InvitationBonus &&
                actorUser.invitedUserIds.isNullOrEmpty()
            ) {
                navigator.navigate(
                    ScreenName.GameStart,
                    GameStartArgs.CreateMatch(isCreateChallenge = true)
                )
                return@flow
            }
            unlockLane(actorUser, event.unlockedLane)
        }

        is GamesEvent.ShowGameProfile -> flow {
            navigator.navigate(navigator.gameProfile(event.gamePackage))
        }

        is GamesEvent.ShowRankings -> flow {
            navigator.navigate(ScreenName.Rankings, RankingsArgs(event.gamePackage, challengeId = event.challengeId))
        }

        is GamesEvent.ShowGameOfTheWeekVoting -> flow {
            navigator.navigate(ScreenName.GameOfTheWeek)
        }

        is GamesEvent.SelectCategory -> flow {
            navigator.navigate(ScreenName.OnboardingSelectCategory)
        }

        is GamesEvent.ShowNewbiePoolInfo -> flow {
            navigator.navigate(ScreenName.EloPlusTickets, EloPlusTicketsArgs.ReceptionInfo)
        }

        is GamesEvent.EloPlusTicketsClicked -> flow {
            val currentState = currentState as? GamesState.LanesData ?: return@flow
            // Exactly zero tickets leads to the out-of-tickets page; a null count or any positive
            // count shows ticket info.
            if (currentState.actorTickets == 0) {
                navigator.navigate(ScreenName.EloPlusTickets, EloPlusTicketsArgs.OutOfTickets())
            } else {
                navigator.navigate(ScreenName.EloPlusTickets, EloPlusTicketsArgs.TicketInfo)
            }
        }

        is GamesEvent.StartMatch -> flow {
            navigator.navigate(ScreenName.GameStart, GameStartArgs.CreateMatch())
        }

        else -> emptyFlow()
    }

    /**
     * Adds the lane to the user's existing unlocked lanes, saves them through updateSetting, and
     * then runs the follow-up that lane needs.
     */
    private suspend fun unlockLane(
        actorUser: User,
        unlockedLane: UnlockedLane
    ) {
        logger.debug { "unlockLane: $unlockedLane" }
        val unlockedLanes = actorUser.settings?.unlockedLanes.orEmpty() + unlockedLane
        actorManager.updateSetting(UserSettingsAction.UpdateUnlockedLanes(unlockedLanes))
        when {
            // Unlocking the newbie pool shows the reception info for tickets.
            unlockedLane == UnlockedLane.NewbiePool ->
                navigator.navigate(ScreenName.EloPlusTickets, EloPlusTicketsArgs.ReceptionInfo)
            // Unlocking the pool refreshes pool matches in a separate coroutine, which reads the
            // state at the time it runs and updates only a LanesData state.
            unlockedLane == UnlockedLane.Pool ->
                coroutineScope.launch {
                    val currentState = currentState as? GamesState.LanesData ?: return@launch
                    val poolMatches = poolMatches.observe(currentState.actorUser, currentState.poolMatches).first()
                    updateStateOf<GamesState.LanesData> { state -> state.update(poolMatches = poolMatches) }
                }
            // Unlocking the invitation bonus goes straight on to choosing a favorite game.
            unlockedLane is UnlockedLane.InvitationBonus ->
                selectFavoriteGame(actorUser)
        }
    }

    /**
     * Skips when the match list is the same instance as the stored one. Otherwise it recomputes
     * the scorings, the random friend pool match (given the previous one) and the actor's pool
     * matches for the new list.
     */
    private suspend fun FlowCollector<GamesState>.onActiveMatchesChanged(event: GamesEvent.ActiveMatchesChanged) {
        val currentState = currentState as? GamesState.LanesData ?: return
        if (currentState.activeMatches === event.matches) return
        logger.debug { "onActiveMatchesChanged" }
        val counter = currentState.counters
        val actorUser = currentState.actorUser

        val actorScorings = createActorScorings(actorUser, currentState.gameOfTheWeek, event.matches)
        val counters = counter.copy(actorScoring = actorScorings)

        val randomPoolMatch =
            randomPoolMatch.create(actorUser, event.matches, currentState.friends, currentState.randomFriendPoolMatch)

        // Onboarding also recomputes its stage, since the stage depends on the task type built
        // from the user.
        if (currentState is GamesState.Onboarding) {
            val lockedLaneTaskType = LockedLaneTaskType.create(actorUser)
            val onboardingStage = currentOnboardingStage(
                lockedLaneTaskType,
                actorUser.gameBookmarks,
                actorUser.premium,
                currentState.actorTickets
            )
            emit(
                currentState.copy(
                    onboardingStage = onboardingStage,
                    activeMatches = event.matches,
                    actorPoolMatches = actorPoolMatches(actorUser, event.matches),
                    randomFriendPoolMatch = randomPoolMatch,
                    counters = counters
                )
            )
        } else if (currentState is GamesState.Loaded) {
            emit(
                currentState.update(
                    activeMatches = event.matches,
                    actorPoolMatches = actorPoolMatches(actorUser, event.matches),
                    randomFriendPoolMatch = randomPoolMatch,
                    counters = counters
                )
            )
        }
    }

    /**
     * Rebuilds friends from the new groups and recomputes the random friend pool match from them.
     * The pool matches are kept unchanged, and the instance check skips groups already stored.
     */
    private suspend fun FlowCollector<GamesState.LanesData>.onGroupsChanged(
        currentState: GamesState.LanesData,
        event: GamesEvent.GroupsChanged,
    ) {
        if (currentState.groups === event.groups) return
        logger.debug { "onGroupsChanged" }
        val actorUser = currentState.actorUser
        val friends = createFriends(actorUser, event.groups.values)
        val poolMatches = currentState.poolMatches
        emit(
            if (currentState is GamesState.Onboarding) {
                // Onboarding recomputes its stage from the current user and the ticket count
                // already held in the state.
                val onboardingStage =
                    currentOnboardingStage(
                        lockedLaneTaskType = LockedLaneTaskType.create(actorUser),
                        gameBookmarks = actorUser.gameBookmarks,
                        premium = actorUser.premium,
                        tickets = currentState.actorTickets
                    )
                currentState.copy(
                    onboardingStage = onboardingStage,
                    groups = event.groups,
                    friends = friends,
                    poolMatches = poolMatches,
                    randomFriendPoolMatch = randomPoolMatch.create(
                        actorUser = actorUser,
                        activeMatches = currentState.activeMatches,
                        friends = friends,
                        previousRandomPoolMatch = currentState.randomFriendPoolMatch
                    )
                )
            } else {
                currentState.update(
                    groups = event.groups,
                    friends = friends,
                    poolMatches = poolMatches,
                    randomFriendPoolMatch = randomPoolMatch.create(
                        actorUser = actorUser,
                        activeMatches = currentState.activeMatches,
                        friends = friends,
                        previousRandomPoolMatch = currentState.randomFriendPoolMatch
                    )
                )
            }
        )
    }

    /**
     * Emits a copy of the state with the given pool matches and random friend match, which
     * defaults to the current one. Any state that is neither Onboarding nor Loaded emits nothing.
     */
    private suspend fun FlowCollector<GamesState.LanesData>.updatePoolMatches(
        currentState: GamesState.LanesData,
        poolMatches: List<PoolMatchItem>,
        randomFriendPoolMatch: PoolMatchItem? = currentState.randomFriendPoolMatch
    ) {
        val state = when (currentState) {
            is GamesState.Onboarding -> {
                currentState.update(
                    poolMatches = poolMatches,
                    randomFriendPoolMatch = randomFriendPoolMatch
                )
            }
            is GamesState.Loaded -> {
                currentState.update(
                    poolMatches = poolMatches,
                    randomFriendPoolMatch = randomFriendPoolMatch
                )
            }
            else -> return
        }
        emit(state)
    }

    /**
     * Friends are the members of the actor's friends group whose role is Member, not counting the
     * actor. The list is empty when no friends group exists.
     */
    private suspend fun createFriends(actorUser: User, groups: Collection<Group>): List<User> {
        val friendsGroup = groups.friendsGroup(actorUser.userId) ?: return emptyList()
        val friends = friendsGroup.members
            .filter { member -> member.userId != actorUser.userId && member.role == MemberRole.Member }
            .map { member -> member.userId }
        return userManager.usersByUserId(friends)
    }

    /**
     * Runs in the bloc's scope and returns its Job, so callers inside an event flow do not wait
     * for the edit to finish.
     */
    private fun selectFavoriteGame(actorUser: User): Job = coroutineScope.launch {
        // the new favorite is added behind the existing bookmarks
        gameBookmarks.editBookmark(actorUser, actorUser.gameBookmarks?.size ?: 0)
    }

    /**
     * Keeps pool matches that the actor created against a random first opponent and groups them
     * per game. Sorting before groupBy puts the groups in descending gameId order, because groupBy
     * keeps first-seen order: games c, a, b give groups c, b, a.
     */
    private suspend fun actorPoolMatches(actorUser: User, activeMatches: List<Match>): List<GamesState.ActorPoolMatches> {
        val actorUserId = actorUser.userId
        return activeMatches
            .filter { match ->
                match.creatorId == actorUserId &&
                        match.poolMatch &&
                        match.firstOpponent(actorUserId)?.type == PlayerType.Random
            }
            .sortedByDescending { it.gameId }
            .groupBy { match -> match.gameId }
            .mapNotNull { (gameId, matches) ->
                val gamePackage = gamePackageManager.gamePackage(gameId) ?: return@mapNotNull null
                // A game whose package cannot be found is dropped along with its matches.
                GamesState.ActorPoolMatches(gamePackage, matches)
            }
    }

    /**
     * Builds the actor's score per game for the bookmarked games and the game of the week. A user
     * without bookmarks gets an empty map, even when a game of the week exists.
     */
    private suspend fun createActorScorings(
        actorUser: User,
        gameOfTheWeek: GameOfTheWeek?,
        activeMatches: List<Match>
    ): Map<String, Int> {
        val gameBookmarks = actorUser.gameBookmarks ?: return emptyMap()
        val gamePackageIds = gameBookmarks
            .mapTo(HashSet()) { it.packageId }
            .apply { gameOfTheWeek?.let { other -> add(other.gamePackage.id) } }
        // Each value is the scoring total plus the number of active matches in that game: a total
        // of 12 with 2 active matches gives 14.
        return scoringManager.absGameScorings(actorUser.userId, gamePackageIds).mapValues { (gamePackageId, scoring) ->
            scoring.statistic.total +
                    activeMatches.count { match ->
                        match.gameId == gamePackageId
                    }
        }
    }
}
