/*
 * Produces in-app notifications that suggest joinable pool matches created by other players.
 * invoke waits until the actor has played, then combines the actor id with nextTimeout and sleeps
 * until that timeout. After that it reacts to every pool match list: it prunes the dismissed keys,
 * elects one match with electNextPoolMatch, loads both players' scorings and emits the
 * notification together with the shared handler. Each emission moves nextTimeout 40 seconds ahead,
 * which restarts the timed stage and spaces notifications out. The handler writes back into the
 * same state: a dismissal pushes nextTimeout forward and records a dismiss key, and a click opens
 * the match on the card stack.
 */
package com.obledex.app.feature.inappnotifications.domain.usecases

import com.obledex.app.core.Settings
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.countMoves
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.friendsGroup
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.business.user.isNewbie
import com.obledex.app.core.business.user.isRookie
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.inappnotifications.domain.models.InAppNotification
import com.obledex.app.feature.inappnotifications.domain.models.PoolMatchNotification
import com.obledex.app.feature.poolmatches.domain.PoolMatchContext
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import com.obledex.app.feature.poolmatches.domain.repository.PoolMatchManager
import com.obledex.app.feature.poolmatches.domain.usecases.JoinPoolMatchUseCase
import kotlin.comparisons.compareBy
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PoolMatchNotificationsUseCase(
    private val poolMatchManager: PoolMatchManager,
    private val groupManager: GroupManager,
    private val matchManager: MatchManager,
    private val scoringManager: ScoringManager,
    private val navigator: EloNavigation,
    private val settings: Settings,
    private val userManager: UserManager,
    private val gameCardManager: GameCardManager,
    private val challengeManager: ChallengeManager,
    private val joinPoolMatch: JoinPoolMatchUseCase,
) : InAppNotificationsUseCase {
    internal val logger = EloLogger()
    /**
     * This scope runs the handler's click and dismiss work and the dismissed-set logging,
     * separately from whoever collects invoke.
     */
    private val coroutineScope = DisposableCoroutineScope()

    /**
     * Holds the dismiss keys of pool matches the user dismissed. It is cut back to the keys of
     * currently listed matches on every list update, so it never outgrows the current list.
     */
    private val dismissed = MutableStateFlow(emptySet<String>())
    /**
     * Epoch millis before which no pool lookup starts, with 0 meaning no wait. Every write
     * restarts the timed stage of invoke through combine.
     */
    private val nextTimeout = MutableStateFlow(0L)

    /**
     * This one handler is attached to every emitted notification. Its callbacks ignore any
     * notification that is not a PoolMatchNotification.
     */
    private val handler = object : InAppNotification.Handler {
        override suspend fun filter(
            notification: InAppNotification,
            destination: NavigationDestination,
            topCardMatch: TopCardMatch?,
        ): Boolean {
            if (notification !is PoolMatchNotification) return true
            val navigation = destination.screenName != ScreenName.Games
            // A notification shows only off the Games screen. Even then it needs one of these: no
            // top card, at least two played games, or a top card match that is not active for the
            // actor and has no AI player with an npcId. A null played count counts as 0.
            return navigation &&
                    (
                            topCardMatch == null ||
                                    ((scoringManager.totalPlayedCount.value ?: 0) >= 2) ||
                                    (
                                            !topCardMatch.isActive(notification.actorUserId) &&
                                                    !topCardMatch.match.players.any {
                                                        it.type == PlayerType.AI && it.npcId != null
                                                    }
                                            )
                            )
        }

        override fun onClick(notification: InAppNotification) {
            if (notification !is PoolMatchNotification) return
            // The work is launched in the class scope, so it keeps running after onClick returns.
            coroutineScope.launch {
                val context = PoolMatchContext(
                    poolMatch = notification.poolMatch,
                    joinPoolMatch = joinPoolMatch,
                )
                // The app returns to the root and awaits the desktop before the game card is shown
                // at the front and CardStack is opened.
                navigator.goBackToRoot()
                navigator.awaitDesktop()
                logger.debug { "showMatch: $context" }
                gameCardManager.showGame(matchContext = context, showAtFront = true)
                navigator.navigate(ScreenName.CardStack)
            }
        }

        override fun onDismissed(
            notification: InAppNotification,
            origin: InAppNotification.DismissOrigin
        ) {
            if (notification !is PoolMatchNotification) return
            logger.debug { "OnDismissed: $notification; origin=$origin" }
            coroutineScope.launch {
                val now = EloClock.currentTimeMillis()
                // A user dismissal pauses new notifications for 60 seconds and any other origin
                // for 30. For example, a user dismissal at now=1,000,000 sets nextTimeout to
                // 1,060,000.
                val timeout = when (origin) {
                    InAppNotification.DismissOrigin.User -> 60.seconds
                    else -> 30.seconds
                }
                nextTimeout.value = now + timeout.inWholeMilliseconds

                // Recording the key stops electNextPoolMatch from choosing this match again while
                // it is still listed.
                val key = notification.getDismissKey()
                dismissed.value += key
            }
        }
    }

    /**
     * This order is used for newbie actors and puts the newest pool date first, because
     * subtracting from Long.MAX_VALUE reverses the order. Dates 100 and 200 become MAX-100 and
     * MAX-200, so 200 sorts first.
     */
    private val rookiePoolMatchComparator = compareBy<PlayablePoolMatch> {
        Long.MAX_VALUE - it.poolDate.time
    }

    /**
     * This order is for actors who are not newbies: matches by rookie creators come first, then
     * the newest pool date within each group.
     */
    private val poolMatchComparator = compareBy<PlayablePoolMatch>(
        {
            if (it.creatorUser.isRookie) 0 else 1
        },
        { Long.MAX_VALUE - it.poolDate.time },
    )

    init {
        dismissed.onEach {
            logger.debug { "dismissed=${it.joinToString()}" }
        }.launchIn(coroutineScope)
    }

    override fun invoke(): Flow<Pair<InAppNotification, InAppNotification.Handler>> {
        // The pipeline restarts only when the actor id changes; a null actor is skipped.
        return userManager.actorUser.mapNotNull { user -> user?.userId }.distinctUntilChanged()
            .onStart {
                // Until the actor has played, wait for a first move in one of the actor's matches
                if (scoringManager.totalPlayedCount.filterNotNull().first() >= 1) return@onStart

                // Polls every 5 seconds until any match context holds a Match with at least one
                // move by the actor, or until cancelled. A context whose currentMatch is not a
                // Match counts as zero moves.
                val userId = userManager.actorUser().userId
                while (currentCoroutineContext().isActive) {
                    val matches = matchManager.listMatchContexts()
                    if (matches.any { ((it.currentMatch as? Match)?.countMoves(userId)
                            ?: 0) > 0 }
                    ) return@onStart

                    delay(5.seconds)
                    if (!currentCoroutineContext().isActive) return@onStart
                }
            }
            .combine(nextTimeout) { userId, nextTimeout -> userId to nextTimeout }
            .transformLatest { (userId, nextTimeout) ->
                val duration =
                    (nextTimeout - EloClock.currentTimeMillis()).coerceAtLeast(0L).milliseconds
                logger.debug { "OnNextTimeout: $duration" }
                // For example, a nextTimeout 40 seconds ahead gives a 40-second wait, while a past
                // or zero timeout is clamped to an immediate read. A new timeout or user id
                // cancels this wait through transformLatest.
                delay(duration)

                // Keeps following pool list updates until the next timeout or user change. Each
                // list drops the actor's own matches and any pool date more than 10 minutes old.
                emitAll(poolMatchManager.poolMatches.map { list ->
                    val minPoolDate = EloClock.currentTimeMillis() - 10.minutes.inWholeMilliseconds
                    list.filter {
                        it.creatorId != userId &&
                                it.poolDate.time >= minPoolDate
                    }
                })
            }.transformLatest { poolMatches ->
                logger.debug { "OnPoolMatches: size=${poolMatches.size}" }
                // Only keys of matches still in the list are kept, so dismissals of matches that
                // have gone away are forgotten.
                dismissed.value = dismissed.value.toMutableSet().apply {
                    retainAll(poolMatches.map { it.getDismissKey() }.toSet())
                }

                // When nothing is eligible, nothing is emitted and the next list is awaited.
                val poolMatch =
                    electNextPoolMatch(poolMatches = poolMatches, dismissed = dismissed.value)
                        ?: return@transformLatest

                logger.debug { "elected pool match: $poolMatch" }
                val user = userManager.actorUser()
                // One call fetches the game scorings of the actor and the creator. Either can be
                // absent, which leaves that scoring null.
                val leaderboard = scoringManager.scorings(
                    listOf(
                        ScoringQuery.absoluteGame(poolMatch.gameId, user.userId),
                        ScoringQuery.absoluteGame(poolMatch.gameId, poolMatch.creatorId),
                    ),
                )

                val creatorUserScoring = leaderboard.find { it.userId == poolMatch.creatorId }
                val actorUserScoring = leaderboard.find { it.userId == user.userId }

                val notification = PoolMatchNotification(
                    poolMatch = poolMatch,
                    creatorScoring = creatorUserScoring,
                    actorScoring = actorUserScoring,
                    actorUserId = user.userId,
                    isGameOfTheWeek = challengeManager.gameOfTheWeek()?.gameId == poolMatch.gameId,
                    isBookmarked = user.isGameBookmarked(poolMatch.gameId),
                    timestamp = EloClock.currentTimeMillis(),
                )
                // A newer pool list cancels this block before it emits the stale election.
                emit(
                    value = notification to handler,
                )

                // This write restarts the combine stage, which cancels this block and waits 40
                // seconds before reading pool matches again.
                nextTimeout.value = notification.timestamp + 40.seconds.inWholeMilliseconds
            }
    }

    /**
     * Returns the best pool match to notify about, or null when the setting is None or nothing
     * qualifies. In Restrained mode it also returns null when the actor has no friends group or
     * member list.
     */
    private suspend fun electNextPoolMatch(
        poolMatches: List<PlayablePoolMatch>,
        dismissed: Set<String>,
    ): PlayablePoolMatch? {
        val notificationsSettings = settings.inAppNotifications
        if (notificationsSettings == Settings.InAppNotifications.None) return null

        // A match qualifies if its content language is unset or equals the actor's default
        // language code. It must also have a bookmarked game, or, for actors who are not newbies,
        // a rookie creator.
        fun defaultFilter(actorUser: User, isActorNewbie: Boolean): (PlayablePoolMatch) -> Boolean {
            return filter@{ poolMatch ->
                !(poolMatch.contentLanguage != null && actorUser.defaultLanguage != poolMatch.contentLanguage?.code) &&
                        (
                                actorUser.gameBookmarks.orEmpty().any { bookmark ->
                                    bookmark.packageId == poolMatch.gameId
                                } ||
                                        (
                                                !isActorNewbie &&
                                                        poolMatch.creatorUser.isRookie
                                                )
                                )
            }
        }

        // Restrained mode drops reward matches while the actor already has an active reward match.
        // It also limits creators once the actor has 5 or more distinct active opponents.
        if (notificationsSettings == Settings.InAppNotifications.Restrained) {
            val user = userManager.actorUser()
            val friendsGroup = groupManager.listGroups().friendsGroup(user.userId)
                ?: return null
            val group = friendsGroup.members ?: return null
            val members =
                group.mapNotNull { member -> (if (member.role == MemberRole.Member) member.userId else null) }
                    .toSet()
            val opponents = matchManager.activeMatches.value
                .mapNotNull { match -> match.firstOpponent(user.userId)?.userId }
                .toSet()
            val hasRewardMatch = matchManager.activeMatches.value
                .any { it.rewardMatch && it.isActive(user.userId) }
            val isActorNewbie = user.isNewbie
            val poolMatchComparator =
                if (isActorNewbie) rookiePoolMatchComparator else poolMatchComparator

            return poolMatches.asSequence()
                .filter { it.joinable }
                .filterNot { it.getDismissKey() in dismissed }
                .filterNot { it.rewardMatch && hasRewardMatch }
                .filter(defaultFilter(user, isActorNewbie))
                .filter {
                    // With 4 distinct opponents every match passes this filter. With 5 or more,
                    // the creator must be a friends-group member with role Member, or a rookie
                    // when the actor is not a newbie.
                    opponents.size < 5 || it.creatorUser.userId in members ||
                            (!isActorNewbie && it.creatorUser.isRookie)
                }
                .sortedWith(poolMatchComparator)
                .firstOrNull()
        }

        val user = userManager.actorUser()
        val isActorNewbie = user.isNewbie
        val poolMatchComparator =
            if (isActorNewbie) rookiePoolMatchComparator else poolMatchComparator

        // In every other mode a match must be joinable, not dismissed and pass the default filter;
        // the first one in comparator order wins.
        return poolMatches.asSequence()
            .filter { it.joinable }
            .filterNot { it.getDismissKey() in dismissed }
            .filter(defaultFilter(user, isActorNewbie))
            .sortedWith(poolMatchComparator)
            .firstOrNull()
    }
}

// Key identifying a pool match in the dismissed set
private fun PlayablePoolMatch.getDismissKey(): String = "$creatorId:$gameId:${poolDate.time}"

/**
 * A notification and its pool match share one key built from creator id, game id and pool date
 * millis.
 */
private fun PoolMatchNotification.getDismissKey(): String = poolMatch.getDismissKey()

/**
 * Gets an unique identifier for a pool match to use as key for dismissed pool matches set
 */
@JvmName("getDismissKeyOfMatch")
private fun getDismissKey(match: PlayablePoolMatch): String {
    return "${match.gameId}:${match.creatorUser.userId}"
}

/**
 * Gets an unique identifier for a pool match notification to use as key for dismissed pool matches
 * set
 */
@JvmName("getDismissKeyOfNotification")
private fun getDismissKey(notification: PoolMatchNotification): String {
    return "${notification.poolMatch.gameId}:${notification.poolMatch.creatorId}"
}
