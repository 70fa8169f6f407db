/*
 * Picks at most one pool match offered by another player to show as an in-app notification, and
 * decides when the next pick may happen. On start, an actor with no counted games must first make
 * a move in some match; only then are pool matches collected per actor user and fed back as
 * PoolMatchesChanged events, while match events go to MatchEventCollector. Each state transition
 * re-arms a timer through updateTimeout, but only while canNotificationBeDisplayed holds.
 * ElectNextPoolMatch filters and sorts the state's pool matches according to the in-app
 * notification setting. Dismissals record a dismiss key and may push nextTimeout forward. A screen
 * lifecycle is paused or resumed from the visible screen, overlay and top card.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.billing.usecases.PoolMatchRewardUseCase
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.bloc.Transition
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.game.PoolMatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.countMoves
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.friendsGroup
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.isNewbie
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.notification.DismissAction
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.EloClock

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest

import kotlin.time.Duration.Companion.seconds

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The initial state sets nextTimeout ten seconds after construction; started at 1 000 000 ms, it
 * holds 1 010 000.
 */
class PoolMatchNotificationsBloc(
    internal val poolMatchManager: PoolMatchManager,
    private val achievementManager: AchievementManager,
    private val groupManager: GroupManager,
    private val matchManager: MatchManager,
    private val scoringManager: ScoringManager,
    private val navigation: EloNavigation,
    private val settings: Settings,
    private val poolMatchReward: PoolMatchRewardUseCase,
) :
    AnyBloc<PoolMatchNotificationsState>(
        initialState = PoolMatchNotificationsState(
            nextTimeout = EloClock.currentTimeMillis() + 10_000L
        )
    ),
    KoinComponent {

    internal val logger: Logger = EloLogger()
    /**
     * Reassigned by updateTimeout on every transition, and null whenever no notification can be
     * displayed.
     */
    private var timerJob by AutoCancelJobDelegate()
    private val actorManager = get<ActorManager>()
    /**
     * Driven only by createLifecycleEvents, which sends OnPause or OnResume as navigation and the
     * card stack change.
     */
    private val lifecycle =
        ScreenLifecycle("pool_match_notifications", lifecycle = get<ApplicationLifecycle>())

    init {
        start()
    }

    private val rookiePoolMatchComparator = RookiePoolMatchComparator()

    /**
     * Orders by selector A and breaks ties with selector B; used only for actors who are not
     * newbies, while rookiePoolMatchComparator serves newbies.
     */
    private val poolMatchComparator = compareBy(
        PoolMatchComparatorSelectorA(),
        PoolMatchComparatorSelectorB()
    )

    companion object {
        // Minimum gap, in milliseconds, between poolMatchTime and nextTimeout for a timer to be
        // armed while a notification is shown. After an election the gap is 35 000, which is more
        // than 25 000, so a timer is armed.
        private const val DISPLAY_COOL_DOWN_DURATION = 25_000L
    }

    /**
     * Starts three independent coroutines: lifecycle events, pool match polling and match event
     * collection.
     */
    override fun onStart() {
        coroutineScope.launch {
            createLifecycleEvents()
        }
        coroutineScope.launch {
            // Suspends until the scoring manager reports a non-null played count; only the first
            // such value is used.
            val totalPlayedCount = scoringManager.totalPlayedCount.filterNotNull().first()
            // if user has not yet played a game, wait for the first move to pool match listening
            if (totalPlayedCount < 1) {
                val actorUser = actorManager.actorUser()
                // Polls every five seconds until any match context holds a Match in which the
                // actor has made at least one move, so pool match polling for a brand-new user
                // starts only after that first move.
                do {
                    val anyMove = matchManager.listMatchContexts().any { match ->
                        val currentMatch = match.currentMatch
                        currentMatch is Match &&
                                currentMatch.countMoves(actorUser.userId) > 0
                    }
                    if (anyMove) {
                        break
                    }
                    // check in 5 seconds again
                    delay(5.seconds)
                } while (true)
            }

            pollMatches()
        }
        coroutineScope.launch {
            // Each match event from the manager is handed to MatchEventCollector together with
            // this bloc.
            matchManager.events
                .collect(MatchEventCollector(this@PoolMatchNotificationsBloc))
        }
    }

    /**
     * transformLatest restarts the pool match transform whenever a new non-null actor user
     * arrives, dropping the previous one. Each list it emits becomes a PoolMatchesChanged event,
     * so state changes still go through mapEventToState.
     */
    private suspend fun pollMatches() {
        logger.debug { PollMatchesLog() }
        actorManager.actorUser
            .filterNotNull()
            .transformLatest(PoolMatchesFlatMapLatest(this@PoolMatchNotificationsBloc))
            .collect {
                add(PoolMatchNotificationsEvent.PoolMatchesChanged(it))
            }
    }

    /**
     * Combines the screen navigator, distinct only by its key selector, with the overlay navigator
     * and the card stack's top card. Each combined value is turned into one lifecycle event.
     */
    private suspend fun createLifecycleEvents() {
        val cardStack = get<CardStack>()
        combine(
            navigation.screenNavigator
                .distinctUntilChangedBy(ScreenNavigatorKeySelector()),
            navigation.overlayNavigator,
            cardStack.topCard,
            CreateLifecycleEventsTransform()
        ).collect { (screenNav, overlayNav, topCard) ->
            if (overlayNav.id == null) {
                // Loading, category onboarding and settings editing pause the lifecycle. Games
                // resumes it only when the top card is Active and not in focus mode, so a focused
                // Games card pauses it. Every other screen resumes it.
                val event = when (screenNav.name) {
                    is ScreenName.Loading,
                    is ScreenName.OnboardingSelectCategory,
                    is ScreenName.SettingsEdit -> EloLifecyle.Event.OnPause

                    is ScreenName.Games -> if (topCard.state == CardState.Active && !topCard.focusMode) {
                        EloLifecyle.Event.OnResume
                    } else {
                        EloLifecyle.Event.OnPause
                    }

                    else -> EloLifecyle.Event.OnResume
                }
                lifecycle.handleLifecycleEvent(event)
            } else {
                // Any open overlay, that is any non-null overlay id, pauses the lifecycle whatever
                // the screen is.
                lifecycle.handleLifecycleEvent(EloLifecyle.Event.OnPause)
            }
        }
    }

    /**
     * Returns null while the actor has no user id; otherwise each call builds a new bloc from
     * Koin-provided managers.
     */
    fun createNotificationBloc(poolMatch: PoolMatchNotification): PoolMatchNotificationBloc? {
        val actorUserId = get<ActorManager>().userId ?: return null
        return PoolMatchNotificationBloc(
            actorUserId,
            poolMatch,
            get<ActorManager>(),
            get<MatchManager>(),
            get<GameManager>(),
            navigation,
            get<GameCardManager>(),
            get<ApplicationScope>()
        )
    }

    /**
     * Waits for the Games screen to be shown; firstOrNull also lets it continue if the navigator
     * flow ends first. It then quietly returns unless the tictactoe package, a friends-group
     * member other than the actor, and that member's user all exist.
     */
    private suspend fun triggerDummyNotification() {
        navigation.screenNavigator.filter { it.name is ScreenName.Games }.firstOrNull()

        val actorUserId = get<ActorManager>().userId ?: return
        val gamePackage = get<GamePackageManager>().gamePackage("tictactoe") ?: return

        val friendsGroup = get<GroupManager>().friendsGroup(actorUserId)
        val otherUserId =
            friendsGroup?.memberUserIds?.firstOrNull { it != actorUserId } ?: return
        val otherUser = get<UserManager>().userByUserId(otherUserId) ?: return

        val title = Title(
            titleId = "abc",
            level = 1,
            name = "Scharfschütze",
            categoryName = "bubbleshooter",
            categoryColor = -1,
            tint = -65536
        )

        // Only poolMatch is replaced; poolMatchTime and nextTimeout keep their previous values.
        updateState { copy(poolMatch = PoolMatchNotification(gamePackage, otherUserId, otherUser, title)) }
    }

    /**
     * Every transition re-evaluates the display timer against the state just entered.
     */
    override suspend fun onTransition(transition: Transition<Any, PoolMatchNotificationsState>) {
        super.onTransition(transition)
        updateTimeout(coroutineScope, transition.nextState)
    }

    override fun CoroutineScope.mapEventToState(event: Any): Flow<PoolMatchNotificationsState> = when (event) {
        is PoolMatchNotificationsEvent.MatchCreated -> {
            // Drops the pool match with the created match's key and routes the rest through
            // onPoolMatchesChanged, so dismiss keys are pruned as well.
            flow {
                val currentState = currentState
                onPoolMatchesChanged(
                    currentState,
                    currentState.poolMatches.filter { it.matchKey != event.matchKey })
            }
        }

        is PoolMatchNotificationsEvent.PoolMatchesChanged -> {
            flow {
                val currentState = currentState
                onPoolMatchesChanged(currentState, event.poolMatches)
            }
        }

        is PoolMatchNotificationsEvent.NotificationDismissed -> {
            flow {
                val currentState = currentState
                logger.debug { NotificationDismissedLog(event, currentState) }

                // A user dismissal delays the next notification by 60 seconds; any other action
                // delays it by 30.
                val timeout = when (event.action) {
                    DismissAction.USER -> 60
                    else -> 30
                }

                // The notification is cleared, and the timeout reset, only when the dismissed
                // match is the one currently shown. A user dismissal at 100 000 ms then gives
                // nextTimeout 160 000. For any other match both values stay, but its dismiss key
                // is still recorded.
                val (nextTimeout, poolMatch) = if (currentState.poolMatch?.matchKey == event.poolMatch.matchKey) {
                    Pair(EloClock.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(
                        timeout.toLong(),
                        TimeUnit.SECONDS
                    ), null)
                } else {
                    Pair(currentState.nextTimeout, currentState.poolMatch)
                }

                emit(
                    currentState.copy(
                        poolMatch = poolMatch,
                        dismissed = currentState.dismissed + event.poolMatch.getDismissKey(),
                        nextTimeout = nextTimeout
                    )
                )
            }
        }

        is PoolMatchNotificationsEvent.ElectNextPoolMatch -> flow {
            val currentState = currentState
            // When nothing qualifies, no state is emitted, so the current notification and timeout
            // stay as they are.
            val nextPoolMatch = electNextPoolMatch()

            if (nextPoolMatch == null) {
                logger.debug { ElectNextPoolMatchNoneLog() }
                return@flow
            }

            logger.debug { ElectNextPoolMatchLog(nextPoolMatch) }

            val actorUser = actorManager.actorUser()
            // A creator title is looked up only when the creator user has a titleIdIfPremium.
            val creatorTitle = nextPoolMatch.creatorUser.titleIdIfPremium?.let {
                achievementManager.titleOf(it)
            }
            // Requests the absolute game scoring for the actor and for the creator in one call;
            // the results are told apart below by userId.
            val scorings = scoringManager.scorings(
                queries = listOf(
                    ScoringQuery.absoluteGame(
                        gameId = nextPoolMatch.gameId,
                        userId = actorUser.userId
                    ), ScoringQuery.absoluteGame(
                        gameId = nextPoolMatch.gameId,
                        userId = nextPoolMatch.creatorUserId
                    )
                )
            )
            // A reward is computed for the actor only when the pool match is a reward match.
            val reward = if (nextPoolMatch.rewardMatch) poolMatchReward(actorUser) else null
            val poolMatchTime = EloClock.currentTimeMillis()
            // The notification is shown with nextTimeout 35 seconds after poolMatchTime; at 200
            // 000 ms, nextTimeout is 235 000.
            val newState = currentState.copy(
                poolMatch = PoolMatchNotification.valueOf(
                    playablePoolMatch = nextPoolMatch,
                    creatorTitle = creatorTitle,
                    creatorScoring = scorings.firstOrNull { it.userId == nextPoolMatch.creatorUserId },
                    opponentScoring = scorings.firstOrNull { it.userId == actorUser.userId },
                    reward = reward
                ),
                poolMatchTime = poolMatchTime,
                nextTimeout = poolMatchTime + TimeUnit.MILLISECONDS.convert(
                    35,
                    TimeUnit.SECONDS
                )
            )
            emit(newState)
        }

        is PoolMatchNotificationsEvent.TriggerDummyNotification -> flow {
            triggerDummyNotification()
        }

        else -> emptyFlow()
    }

    private suspend fun FlowCollector<PoolMatchNotificationsState>.onPoolMatchesChanged(
        currentState: PoolMatchNotificationsState,
        poolMatches: List<PlayablePoolMatch>
    ) {
        // Keeps only the dismiss keys whose pool match is still listed. With dismissed {g1:u1,
        // g2:u2} and only g1 by u1 listed, {g1:u1} remains, so a match that leaves the list and
        // comes back is electable again.
        val dismissed =
            currentState.dismissed.toMutableSet().apply {
                retainAll(
                    poolMatches.map { it.getDismissKey() }.toSet()
                )
            }
        logger.debug { OnPoolMatchesChangedLog(poolMatches, currentState, dismissed) }
        emit(
            currentState.copy(
                poolMatches = poolMatches,
                dismissed = dismissed
            )
        )
    }

    /**
     * The timer action receives the state being entered. When display is not possible, timerJob is
     * set to null.
     */
    private fun updateTimeout(coroutineScope: CoroutineScope, nextState: PoolMatchNotificationsState) {
        timerJob = if (canNotificationBeDisplayed(nextState)) {
            coroutineScope.launch(
                block = UpdateTimeoutAction(nextState, this@PoolMatchNotificationsBloc)
            )
        } else {
            logger.debug { UpdateTimeoutSkipLog() }
            null
        }
    }

    // Basic filter
    private fun defaultFilter(actorUser: User, isActorNewbie: Boolean): (PlayablePoolMatch) -> Boolean =
        DefaultPoolMatchFilter(actorUser, isActorNewbie)

    /**
     * None never elects anything. Restrained additionally limits candidates through
     * ElectionFilter, using friends and active-match opponents. Any other setting only applies the
     * not-electable filter, the default filter and sorting.
     */
    private suspend fun electNextPoolMatch(): PlayablePoolMatch? {
        val inAppNotifications = settings.inAppNotifications
        return when {
            inAppNotifications == Settings.InAppNotifications.None -> {
                null
            }

            inAppNotifications == Settings.InAppNotifications.Restrained -> {
                val actorUser = actorManager.actorUser()
                val listGroups = groupManager.listGroups()
                val friendsGroup = listGroups.friendsGroup(actorUser.userId)
                val friends =
                    friendsGroup?.members?.mapNotNull {
                        // Only friends-group members whose role is Member count as friends; a
                        // missing friends group makes the election return null.
                        it.userId.takeIf { _ -> it.role == MemberRole.Member }
                    }?.toSet() ?: return null
                // Collects the user ids of the actor's first opponents in active matches, for
                // ElectionFilter to check candidates against.
                val activeMatches =
                    matchManager.activeMatches.value.mapNotNull {
                        it.firstOpponent(actorUser.userId)?.userId
                    }.toSet()
                // Reads the state current at call time, not a snapshot passed in by the event
                // handler.
                currentState.poolMatches.asSequence()
                    .filterNot(NotElectablePoolMatch(this@PoolMatchNotificationsBloc))
                    .run {
                        val isActorNewbie = actorUser.isNewbie()
                        filter(defaultFilter(actorUser, isActorNewbie))
                            .filter(ElectionFilter(activeMatches, friends, isActorNewbie))
                            .sortedWith(if (isActorNewbie) rookiePoolMatchComparator else poolMatchComparator)
                            .firstOrNull()
                    }
            }

            else -> {
                val actorUser = actorManager.actorUser()
                val isActorNewbie = actorUser.isNewbie()
                currentState.poolMatches
                    .asSequence()
                    .filterNot(NotElectablePoolMatch(this@PoolMatchNotificationsBloc))
                    .filter(defaultFilter(actorUser, isActorNewbie))
                    .sortedWith(if (isActorNewbie) rookiePoolMatchComparator else poolMatchComparator)
                    .firstOrNull()
            }
        }
    }

    /**
     * A timer is armed only when no notification is shown, or the shown one's timeout lies more
     * than the cool-down after its display time. In both cases at least one listed pool match must
     * have an undismissed key.
     */
    private fun canNotificationBeDisplayed(currentState: PoolMatchNotificationsState): Boolean =
        (currentState.poolMatch == null || currentState.nextTimeout - currentState.poolMatchTime > DISPLAY_COOL_DOWN_DURATION) && currentState.poolMatches.any { it.getDismissKey() !in currentState.dismissed }

    /**
     * This key must match the PlayablePoolMatch form below, gameId and creator user id joined by a
     * colon, because notification and list dismissals share one set.
     */
    private fun PoolMatchNotification.getDismissKey() = "$gameId:$creatorUserId"

    private fun PlayablePoolMatch.getDismissKey() = "$gameId:${creatorUser.userId}"
}
