/*
 * Watches the app's foreground state and, once the app has settled in the background, schedules a
 * single reminder notification chosen from the actor's active matches. Returning to the foreground
 * cancels any scheduled notifications. Lifecycle states are mapped to a boolean, debounced and
 * deduplicated, so only a lasting change does any work. The actor's user id and the match list are
 * read as current snapshots at that moment. Each of the three private schedulers builds a title,
 * text and delay and passes them to the notification manager.
 */
package com.obledex.app.business.notifications.actor

import android.content.Context
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.notification.NotificationManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Manages scheduling notifications on actor's behalf based on their game state.
 */
class ActorNotificationsManager : KoinComponent {
    /**
     * Fetched eagerly because init launches on it right away; the other dependencies resolve
     * lazily on first use.
     */
    private val applicationScope = get<ApplicationScope>()
    private val logger = EloLogger()
    private val matchManager by inject<MatchManager>()
    private val notificationManager by inject<NotificationManager>()
    private val actorManager by inject<ActorManager>()
    private val eloConfig by inject<EloBuildConfig>()
    private val context by inject<Context>()

    init {
        logger.debug { "init" }
        applicationScope.launch() {

            // A state must hold for 5 seconds before it passes, and repeats are then dropped, so
            // pausing and resuming within 5 seconds emits nothing.
            get<ApplicationLifecycle>()
                .map { it == EloLifecyle.State.Resumed }
                .debounce(5.seconds)
                .distinctUntilChanged()
                .collect { isForeground ->
                    if (isForeground) {
                        logger.debug { "canceling scheduled notifications" }
                        notificationManager.cancelScheduledNotifications()
                        return@collect
                    }

                    // Without an actor user nothing is scheduled.
                    val actorUserId = actorManager.actorUser.value?.userId ?: return@collect
                    val matches = matchManager.activeMatches.value

                    // Branch order matters. No matches gives the empty reminder. Exactly one match
                    // with an active opponent gives the 48-hour reminder. Matches whose first
                    // opponents are all Wildcard give the invitation reminder. Any other mix
                    // schedules nothing.
                    if (matches.isEmpty()) {
                        scheduleEmptyMatches()
                    } else if (matches.size == 1 && matches.firstOrNull()?.isOpponentActive(actorUserId) == true) {
                        scheduleOneActiveOpponent()
                    } else if (matches.isNotEmpty() && matches.all { it.firstOpponent(actorUserId)?.type == PlayerType.Wildcard }) {
                        scheduleOnlyInvitations()
                    }
                }
        }
    }

    private fun scheduleEmptyMatches() {
        // The when has only an else branch, so every flavor gets the same delay.
        val delay = when (eloConfig.flavor) {
            else -> {
                val now = EloClock.now()
                // Hour and minute are replaced but seconds carry over. For example, at 14:00:15
                // the target is 20:30:15 the next day, a delay of 30.5 hours, and at 23:00 it is
                // 21.5 hours.
                val tomorrowEvening = now.plusDays(1)
                    .withHour(20)
                    .withMinute(30)
                // The delay is the difference in whole epoch seconds between the target and now.
                val startFromNow = tomorrowEvening.toEpochSecond() - now.toEpochSecond()
                startFromNow.seconds
            }
        }

        logger.debug { "scheduleEmptyMatches; delay=${delay.toDouble(kotlin.time.DurationUnit.HOURS)} hrs" }
        val title = context.getString(com.obledex.app.feature.legacy.R.string.notification_no_active_matches_title)
        val text = context.getString(com.obledex.app.feature.legacy.R.string.notification_no_active_matches_text)
        notificationManager.scheduleNotification(title, text, delay)
    }

    private fun scheduleOneActiveOpponent() {
        val delay = when (eloConfig.flavor) {
            else -> 48.hours
        }

        logger.debug { "scheduleOneActiveOpponent; delay=${delay.toDouble(kotlin.time.DurationUnit.HOURS)} hrs" }
        // Passing quantity 1 selects the singular plural form.
        val title =
            context.resources.getQuantityString(com.obledex.app.feature.inappnotifications.R.plurals.notification_one_active_opponent_title, 1)
        val text = context.getString(com.obledex.app.feature.inappnotifications.R.string.notification_one_active_opponent_text)
        notificationManager.scheduleNotification(title, text, delay)
    }

    private fun scheduleOnlyInvitations() {
        val delay = when (eloConfig.flavor) {
            else -> 24.hours
        }
        logger.debug { "scheduleOnlyInvitations; delay=${delay.toDouble(kotlin.time.DurationUnit.HOURS)} hrs" }
        val title = context.getString(com.obledex.app.feature.inappnotifications.R.string.notification_only_invitations_title)
        val text = context.getString(com.obledex.app.feature.inappnotifications.R.string.notification_only_invitations_text)
        notificationManager.scheduleNotification(title, text, delay)
    }

    /**
     * True only when the actor is not active in the match and the first opponent is a Player with
     * a non-null userId who is active. An opponent that is not a Player yields false.
     */
    private fun Match.isOpponentActive(actorUserId: String): Boolean {
        val isActorActive = this.isActive(actorUserId)
        if (isActorActive) {
            return false
        }

        val user = this.firstOpponent(actorUserId) as? Player

        return user?.userId != null && user.active
    }
}
