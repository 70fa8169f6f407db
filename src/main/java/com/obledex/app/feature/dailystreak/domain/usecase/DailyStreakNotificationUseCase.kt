/*
 * Publishes the daily jewel reward the actor user can claim right now as a shared state flow.
 * While the flow has subscribers and the app is resumed, it watches the user and the jewel asset.
 * Each change restarts a loop that computes the reward at once and then again after every wait
 * from nextCheck. When observation stops, the flow keeps its last reward.
 */
package com.obledex.app.feature.dailystreak.domain.usecase

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.dailystreak.domain.model.DailyJewelsStreak
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

class DailyStreakNotificationUseCase(
    private val userManager: UserManager,
    private val observeAsset: ObserveAssetUseCase,
    private val getDailyJewelsStreak: GetDailyJewelsStreakUseCase,
    private val applicationLifecycle: ApplicationLifecycle,
) {
    private val logger = EloLogger()

    /**
     * Upper bound on each wait in the observe loop, so the reward is checked again at least once
     * an hour.
     */
    private val maxDelay = 60.minutes

    /**
     * Holds the latest reward and is the flow callers collect. It stays null until the first
     * result, and its subscriber count is what starts and stops observation.
     */
    private val value = MutableStateFlow<DailyJewelsStreak.Jewels?>(null)

    private val coroutineScope = DisposableCoroutineScope()

    /**
     * onEachLatest cancels the running block when the count crosses zero, so losing the last
     * subscriber stops the inner collection. The work runs in coroutineScope from construction
     * onward.
     */
    init {
        // Only observe while someone is subscribed to the value
        value.subscriptionCount
            .map { it > 0 }
            .distinctUntilChanged()
            .onEachLatest { hasActiveSubscribers ->
                if (hasActiveSubscribers) {
                    logger.info { "observing" }
                    // transformLatest cancels the running observe() collection on every lifecycle
                    // change, so the user and asset are collected only while the state is Resumed.
                    applicationLifecycle.transformLatest { applicationState ->
                        if (applicationState == EloLifecycle.State.Resumed) {
                            emitAll(observe())
                        } else {
                            // Emitting nothing leaves value at its last reward instead of clearing
                            // it.
                            emitAll(emptyFlow())
                        }
                    }
                        .onEach { value.value = it }
                        .collect()
                } else {
                    logger.info { "finished observing" }
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Collecting the returned flow raises subscriptionCount above zero, which is what starts
     * observation.
     */
    operator fun invoke(): Flow<DailyJewelsStreak.Jewels?> = value

    private fun observe(): Flow<DailyJewelsStreak.Jewels?> =
        userManager.actorUser
            .filterNotNull()
            .distinctUntilChanged { old, new ->
                // collect only when user dailyStreak or premium is changed
                old.dailyStreak == new.dailyStreak && old.premium == new.premium
            }
            .combine(observeAsset(Asset.Jewel).map { it != null }.distinctUntilChanged()) { user, active -> user to active }
            .transformLatest { (user, jewelsEnabled) ->
                if (!jewelsEnabled) {
                    // When the jewel asset is absent, the result is null and no timer loop runs.
                    emit(null)
                    return@transformLatest
                }

                logger.info { "last daily streak: ${user.dailyStreak}" }

                if (!currentCoroutineContext().isActive) return@transformLatest
                var now = EloClock.now()
                emit(applicable(user, now))

                // The loop ends only when transformLatest cancels it on new user or asset input.
                // The distinctUntilChanged below drops rechecks that give an equal reward.
                while (true) {
                    val nextCheck = nextCheck()
                    logger.debug { "next check in $nextCheck" }
                    delay(nextCheck)
                    if (!currentCoroutineContext().isActive) return@transformLatest
                    now = EloClock.now()
                    emit(applicable(user, now))
                }
            }
            .distinctUntilChanged()

    /**
     * Returns the time until 00:01 of the next day, capped at maxDelay. At 23:30 that is 31
     * minutes; at 10:00 it is 14h01, which the cap cuts to 60 minutes.
     */
    private fun nextCheck(): Duration {
        val now = EloClock.now()
        val nextDay = now.plusDays(1)
        val nextCheckTimeStamp = nextDay.with(ChronoField.MILLI_OF_DAY, 1.minutes.inWholeMilliseconds)
        val minutes = nextCheckTimeStamp.epochMillis - now.epochMillis
        return (minutes.milliseconds).coerceAtMost(maxDelay)
    }

    /**
     * Returns null if the user has no streak record or the last streak already falls on today or
     * later. A record with no date counts as epoch day 0, so it always passes the check.
     */
    private suspend fun applicable(actorUser: User, now: ZonedDateTime): DailyJewelsStreak.Jewels? {
        val lastDailyStreak = actorUser.dailyStreak ?: return null

        // The date is moved to now's zone so both epoch days come from the same calendar.
        val lastStreakDate = lastDailyStreak.date?.withZoneSameInstant(now.zone)
        val lastEpochDays = lastStreakDate?.epochDay ?: 0L
        val nowEpochDays = now.epochDay

        if (lastEpochDays >= nowEpochDays) {
            logger.info { "applicable: now=$now; streak=$lastStreakDate; epoch days: $nowEpochDays <> $lastEpochDays -> null" }
            return null
        }

        val state = getDailyJewelsStreak(actorUser)
        // A missed streak gives the first reward. Otherwise the index is streakCount, falling back
        // to the first reward when out of range; with 7 rewards and streakCount 7, index 7 is
        // missing, so index 0 is used.
        val availableJewelReward = if (state.isStreakMissed(now)) {
            state.jewels.getOrNull(0)
        } else {
            state.jewels.getOrNull(state.streakCount) ?: state.jewels.getOrNull(0)
        }
        logger.info { "applicable: now=$now; streak=$lastStreakDate; epoch days: $nowEpochDays <> $lastEpochDays -> $availableJewelReward" }
        return availableJewelReward
    }
}
