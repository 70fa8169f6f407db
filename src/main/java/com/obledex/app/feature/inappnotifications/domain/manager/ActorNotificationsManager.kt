/*
 * Schedules local reminder notifications when the app leaves the resumed state and cancels them
 * when it returns. start collects the lifecycle on the application scope and turns it into a
 * resumed flag. Each time the app moves to the background, it picks one scheduler from the actor's
 * active matches and how new the actor's account is. Every scheduler builds its title and text
 * from Android resources and hands them, with a delay, to NotificationManager; the Dev flavor
 * swaps in short delays.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import android.content.Context
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.notification.NotificationManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.inappnotifications.R
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class ActorNotificationsManager(
    private val matchManager: MatchManager,
    private val notificationManager: NotificationManager,
    private val userManager: UserManager,

    private val eloConfig: EloBuildConfig,
    private val context: Context
) {

    private val logger = EloLogger()

    init {
        logger.debug { "init" }
    }

    /**
     * Each call launches another collector on the given scope, and that collector runs until the
     * scope is cancelled.
     */
    fun start(applicationScope: ApplicationScope, lifecyle: ApplicationLifecycle) {
        logger.debug { "start" }
        // collectLatest cancels an unfinished pass when the state flips, so a resume during the
        // suspending lookups in scheduleActorIsActive stops that scheduling before
        // cancelScheduledNotifications runs.
        applicationScope.launch {
            // distinctUntilChanged makes two consecutive non-resumed states produce one scheduling
            // pass, not two.
            lifecyle
                .map { it == EloLifecycle.State.Resumed }
                .distinctUntilChanged()
                .collectLatest { isResumed ->
                    if (isResumed) {
                        logger.debug { "canceling scheduled notifications" }
                        // Clearing pending notifications here keeps reminders limited to the time
                        // the app is away from the foreground.
                        notificationManager.cancelScheduledNotifications()
                    } else {
                        val actor = userManager.actorUser()
                        // The active matches are read once as a snapshot; later changes while
                        // backgrounded do not reschedule.
                        val activeMatches = matchManager.activeMatches.value
                        // activeMatches drives the first and third branches and the filtered
                        // matches drive the second; a user who is not new gets nothing whenever
                        // any active match exists.
                        val matches = activeMatches
                            .filter { match -> match.isActive(actor.userId) }

                        // Check if new user
                        val creationDate = actor.creationDate
                        // Without a creation date, only the Rookie or Newbie level counts as new;
                        // with one, an account younger than two days is new whatever its level.
                        val isNewUser = if (null == creationDate) {
                            actor.experienceLevel == UserExperienceLevel.Rookie ||
                                actor.experienceLevel == UserExperienceLevel.Newbie
                        } else {
                            // Example: created 30 hours ago at Default level gives 30h < 48h, so
                            // the user counts as new.
                            val delay =
                                (EloClock.currentTimeMillis() - creationDate.time).milliseconds

                            if (delay < 2.days)
                                true
                            else
                                actor.experienceLevel == UserExperienceLevel.Rookie ||
                                    actor.experienceLevel == UserExperienceLevel.Newbie
                        }

                        // No active match; send notification to coax player back to the game
                        if (activeMatches.isEmpty()) scheduleEmptyMatches(actor.experienceLevel)
                        // New user and actor has active match; Send notification to encourage player
                        else if (isNewUser && matches.isNotEmpty()) scheduleActorIsActive(
                            actor = actor,
                            matches
                        )
                        // New user without matches where the actor is active
                        else if (isNewUser && activeMatches.isNotEmpty()) scheduleActiveOpponents(activeMatches.size)
                    }
                }
        }
    }

    /**
     * Outside Dev, the delay runs to today's 20:30 local time, moved to tomorrow if 20:30 has
     * passed or the level is Default. Example: at 18:00 for a Rookie the delay is 2h30m; at 21:00
     * it is 23h30m. A null level is treated like any non-Default level.
     */
    private fun scheduleEmptyMatches(experienceLevel: UserExperienceLevel?) {
        val delay = if (eloConfig.flavor == BuildFlavor.Dev) {
            60.minutes
        } else {
            val now = EloClock.now()
            val nextDate = now.withHour(20)
                .withMinute(30)
                .withSecond(0)
                .let {
                    if (now > it || experienceLevel == UserExperienceLevel.Default) it.plusDays(1)
                    else it
                }

            // The delay is the difference of whole epoch seconds, so sub-second parts of now are
            // dropped.
            val delta = nextDate.toEpochSecond() - now.toEpochSecond()
            delta.seconds
        }

        // Each array entry holds a title and body joined by "#"; an empty array, or an entry
        // without both parts, returns without scheduling, and segments after the second are
        // ignored.
        val items = context.resources.getStringArray(R.array.notification_empty_matches)
        val item = items.randomOrNull()?.split("#") ?: return
        val title = item.getOrNull(0) ?: return
        val body = item.getOrNull(1) ?: return

        logger.debug { "scheduleEmptyMatches; delay=$delay" }
        notificationManager.scheduleNotification(
            title = title,
            text = body,
            delay = delay
        )
    }

    // region Active Opponents
    private suspend fun scheduleActorIsActive(actor: User, actorActive: List<Match>) {
        // Both opponent lookups are capped at one second each and fall back to an empty list on
        // timeout, so the notification still goes out with the generic text.
        val delay = if (eloConfig.flavor == BuildFlavor.Dev) 1.minutes else 1.hours
        logger.debug { "scheduleActorIsActive(${actorActive.size}); delay=$delay" }

        val activeNpcs = userManager.getNPCs()

        // Human opponents are resolved from the first opponent of each match, with the id list
        // passed through limit(2) before the user lookup.
        val activeUsers =
            withTimeoutOrNull(1.seconds) {
                actorActive
                    .mapNotNull { match ->
                        match.firstOpponent(actor.userId)?.userId
                    }
                    .limit(2)
                    .let { userManager.usersByUserId(it) }
            }.orEmpty()

        // NPC opponents come from the getNPCs result keyed by npcId; an id not found there is
        // dropped.
        val activeOpponents =
            withTimeoutOrNull(1.seconds) {
                actorActive
                    .mapNotNull { match ->
                        match.firstOpponent(actor.userId)?.npcId?.let { activeNpcs[it] }
                    }
            }.orEmpty()

        // The caller only passes a non-empty list, so hasRandom is true only when every match's
        // first opponent is Random, not vacuously.
        val hasRandom = actorActive.count { match ->
            match.firstOpponent(actor.userId)?.type == PlayerType.Random
        } == actorActive.size
        // Usernames come before NPC first names, and this order decides which names reach the
        // text.
        val opponentToShow = (activeUsers.map { it.username } + activeOpponents.map { it.firstName })

        // Example: with three names, the "other" string shows only the first two; with no names,
        // the plural is chosen by match count.
        val text = when {
            hasRandom ->
                context.resources.getQuantityString(
                    R.plurals.notification_actor_is_active_text_random_only,
                    actorActive.size
                )

            opponentToShow.isEmpty() ->
                context.resources.getQuantityString(
                    R.plurals.notification_actor_is_active_text_0,
                    actorActive.size
                )

            opponentToShow.size == 1 ->
                context.getString(
                    R.string.notification_actor_is_active_text_1,
                    opponentToShow[0]
                )

            opponentToShow.size == 2 ->
                context.getString(
                    R.string.notification_actor_is_active_text_2,
                    opponentToShow[0],
                    opponentToShow[1]
                )

            else ->
                context.getString(
                    R.string.notification_actor_is_active_text_other,
                    opponentToShow[0],
                    opponentToShow[1]
                )
        }

        val title = context.getString(R.string.notification_actor_is_active_title)

        notificationManager.scheduleNotification(
            title = title,
            text = text,
            delay = delay
        )
    }

    /**
     * count is the number of active matches; it is passed twice, once to pick the plural form and
     * once as its format argument.
     */
    private fun scheduleActiveOpponents(count: Int) {
        val delay =
            if (eloConfig.flavor == BuildFlavor.Dev) 1.minutes else 12.hours
        logger.debug { "scheduleActiveOpponents($count); delay=$delay" }

        val title = context.resources.getQuantityString(
            R.plurals.notification_one_active_opponent_title, count, count
        )
        val text = context.getString(R.string.notification_one_active_opponent_text)

        notificationManager.scheduleNotification(
            title = title,
            text = text,
            delay = delay
        )
    }

    /**
     * Uses fixed strings with a 24-hour delay, or one minute in Dev.
     */
    private fun scheduleOnlyInvitations() {
        val delay = if (eloConfig.flavor == BuildFlavor.Dev) 1.minutes else 24.hours
        logger.debug { "scheduleOnlyInvitations; delay=$delay" }

        val title = context.getString(R.string.notification_only_invitations_title)
        val body = context.getString(R.string.notification_only_invitations_text)

        notificationManager.scheduleNotification(
            title = title,
            text = body,
            delay = delay
        )
    }

//endregion
}
