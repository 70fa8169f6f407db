/*
 * Turns the online-status stream into in-app notifications about other users coming online, each
 * paired with one shared handler. Each Online status passes the settings gate in invoke. Then
 * onUserIsOnline drops the actor themself, blacklisted users, users filtered by the Restrained
 * setting, rate-limited repeats, and deleted or suspended users, and applies the group-size rule
 * before it records timestamps. At display time the handler checks again that the user is still
 * online and not in the top card's match. On click it either opens a game start with the user or
 * loads their shared active match and shows it in the card stack. The two timestamp stores are
 * mutable state shared across calls.
 */
package com.obledex.app.feature.inappnotifications.domain.usecases

import com.obledex.app.core.Settings
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.friends
import com.obledex.app.core.business.group.isBlacklisted
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.UserOnlineStatus
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.business.user.isOnline
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.inappnotifications.domain.models.InAppNotification
import com.obledex.app.feature.inappnotifications.domain.models.UserIsOnline
import java.util.LinkedList
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

class OnlineNotificationsUseCase(
    private val onlineStatusManager: OnlineStatusManager,
    private val settings: Settings,
    private val userManager: UserManager,
    private val groupManager: GroupManager,
    private val matchManager: MatchManager,
    private val navigator: EloNavigation,
    private val gameCardManager: GameCardManager,
): InAppNotificationsUseCase {
    /**
     * Shared by every emitted notification. It reads coroutineScope only when onClick runs, after
     * construction, so the later initialization of that field has already happened.
     */
    private val handler: InAppNotification.Handler = object : InAppNotification.Handler {
        override suspend fun filter(
            notification: InAppNotification,
            destination: NavigationDestination,
            topCardMatch: TopCardMatch?
        ): Boolean {
            // Runs when a notification is about to be shown, so a user who went offline meanwhile
            // or who plays in the top card's match is not announced. A null topCardMatch makes the
            // safe-call chain yield null, which is not true, so the notification passes.
            if (notification !is UserIsOnline) return false
            if (!onlineStatusManager.isOnline(notification.user.userId)) return false
            if (
                topCardMatch?.match?.players?.any { player ->
                    player.userId == notification.user.userId
                } == true
            ) return false
            return true
        }

        override fun onDismissed(
            notification: InAppNotification,
            origin: InAppNotification.DismissOrigin
        ) {
            super.onDismissed(notification, origin)
        }

        override fun onClick(notification: InAppNotification) {
            if (notification !is UserIsOnline) return
            // Without a shared active match, this opens the game-start screen to play with that
            // user. Otherwise the match is loaded in the background.
            if (notification.match == null) {
                navigator.navigate(
                    screenName = ScreenName.GameStart,
                    args = GameStartArgs.PlayWithUser(notification.user.userId)
                )
            } else {
                coroutineScope.launch {
                    // If the match can't be loaded, nothing happens. Otherwise navigation returns
                    // to root and waits for the desktop before the game is placed at the front,
                    // and only then is the card stack screen opened.
                    val match = matchManager.loadMatch(
                        key = notification.match.key
                    ) ?: return@launch
                    navigator.goBackToRoot()
                    navigator.awaitDesktop()
                    gameCardManager.showGame(
                        matchContext = match as MatchContext,
                        showAtFront = true
                    )
                    navigator.navigate(screenName = ScreenName.CardStack)
                }
            }
        }
    }

    /**
     * Emits only Online statuses while in-app notifications aren't None. Statuses that
     * onUserIsOnline rejects are dropped by mapNotNull, and each remaining one is paired with the
     * same handler.
     */
    override operator fun invoke(): Flow<Pair<UserIsOnline, InAppNotification.Handler>> =
        onlineStatusManager.userOnlineStatus
            .filter { userOnlineStatus ->
                userOnlineStatus.status is OnlineStatus.Online
            }.filter {
                settings.inAppNotifications != Settings.InAppNotifications.None
            }.mapNotNull { userOnlineStatus ->
                onUserIsOnline(userOnlineStatus)?.let { it to handler }
            }

    private val coroutineScope = DisposableCoroutineScope()
    /**
     * Time of the last notification per user id, used for the 40-minute repeat limit.
     */
    private val lastOnlineNotificationMap: MutableMap<String, Long> = mutableMapOf()
    /**
     * Timestamps of the most recent notifications across all users, oldest first, trimmed to
     * maxNotifications.
     */
    private val lastOnlineNotifications = LinkedList<Long>()

    private suspend fun onUserIsOnline(userOnlineStatus: UserOnlineStatus): UserIsOnline? {
        val groupSize = 8
        val maxNotifications = 3
        val minMillisBetweenAllNotifications = 90.seconds
        val minMillisBetweenRepeatedNotifications = 40.minutes
        val currentUser = userManager.actorUser()
        if (userOnlineStatus.userId == currentUser.userId)
            return null
        if (groupManager.isBlacklisted(actorUserId = currentUser.userId, userId = userOnlineStatus.userId))
            return null

        val members = groupManager.friends(currentUser.userId)
        // True only when the user is among the actor's friends with role Member. This flag drives
        // both the Restrained check and the group-size rule below.
        val isAdmin = members.any { it.userId == userOnlineStatus.userId && it.role == MemberRole.Member }
        if (settings.inAppNotifications == Settings.InAppNotifications.None)
            return null

        if (settings.inAppNotifications == Settings.InAppNotifications.Restrained && !isAdmin)
            return null

        val nowMillis = EloClock.currentTimeMillis()

        // Limit the frequency of notifications for the same user
        lastOnlineNotificationMap[userOnlineStatus.userId]?.also {
            // The limit is 2,400,000 ms. A user notified at time T is skipped for any status
            // arriving before T plus 2,400,000 ms.
            if (nowMillis - it < minMillisBetweenRepeatedNotifications.inWholeMilliseconds) return null
        }

        // Limit the frequency of notifications for different users
        if (lastOnlineNotifications.size >= maxNotifications) {
            // Once three timestamps are stored, the oldest must be at least 90 seconds old. With
            // notifications at 0 s, 30 s and 60 s, a status at 80 s gives 80 s elapsed and is
            // dropped. One at 95 s passes, and the list becomes 30 s, 60 s, 95 s.
            val lastOnlineNotificationElapsedMillis = nowMillis - lastOnlineNotifications.first()
            if (lastOnlineNotificationElapsedMillis < minMillisBetweenAllNotifications.inWholeMilliseconds) return null
        }

        val matches = matchManager.listMatches(activeOnly = true)
        // Picks the first active match whose first opponent for the actor is this user. It becomes
        // the notification's match and decides what a click does.
        val match = matches.find { it.firstOpponent(currentUser.userId)?.userId == userOnlineStatus.userId }
        // When the friend list holds eight or more members, a user without isAdmin is announced
        // only if they share an active match.
        if (!isAdmin && match == null && members.size >= groupSize) return null
        val user = userManager.userByUserId(userOnlineStatus.userId) ?: return null
        if (user.isDeleted || user.isSuspended()) return null
        // Timestamps are recorded only here, after every check has passed, so rejected statuses
        // don't count against the rate limits.
        lastOnlineNotificationMap[userOnlineStatus.userId] = nowMillis
        lastOnlineNotifications.add(nowMillis)
        // Drops the oldest entries so the list never holds more than three and first() stays the
        // oldest of the last three notifications.
        while (lastOnlineNotifications.size > maxNotifications) {
            lastOnlineNotifications.removeFirst()
        }
        return UserIsOnline(user, match, nowMillis)
    }
}
