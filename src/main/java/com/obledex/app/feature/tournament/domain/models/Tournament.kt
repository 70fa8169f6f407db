/*
 * Models tournaments and works out their timing, daily play windows and per-run match-start limits
 * from the start and end dates and an optional schedule config. The sealed base holds the shared
 * fields and logic, and Regular adds placement rewards. On first access, schedules caches the
 * ordered (start, end) windows built by tournamentSchedules. The binary-search helpers use those
 * windows to find the current or next window. The current window's index then selects an entry of
 * TournamentProgress.matchStartCount, while the day-based helpers select that entry by
 * tournamentDay instead.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

sealed class Tournament {
    abstract val tournamentId: String
    abstract val startDate: ZonedDateTime
    abstract val endDate: ZonedDateTime
    abstract val gameId: String
    abstract val region: Region?
    abstract val language: String?
    abstract val entrancePrice: Map<Asset, Long>
    /**
     * Drives topTenPercent, separately from the length of participantUserIds.
     */
    abstract val participantCount: Int
    abstract val participantUserIds: List<String>
    abstract val finished: Boolean
    abstract val winPoints: Int
    abstract val tiePoints: Int
    abstract val losePoints: Int
    abstract val localizations: Map<String, Localization>?
    abstract val playerCount: Int
    abstract val scheduleConfig: ScheduleConfig?
    abstract val matchStartsPerRun: Int?
    abstract val rankingType: RankingType
    /**
     * When false, currentRunStartCount returns 0 without looking at progress.
     */
    abstract val actorJoined: Boolean

    data class Localization(
        val promotion: String? = null,
        val description: String? = null
    )

    data class ScheduleConfig(
        val startTime: Long?,
        val endTime: Long?,
    )

    fun localization(language: String): Localization? {
        return localizations?.get(language)
    }

    /**
     * Whole days elapsed since startDate, floored, so 36 hours in gives 1. Before the start the
     * result is negative, and getOrNull then turns it into a count of 0.
     */
    fun tournamentDay(now: ZonedDateTime): Int {
        val tournamentDuration = (now.epochMillis - startDate.epochMillis)
            .toDuration(DurationUnit.MILLISECONDS)
        return floor(tournamentDuration / 1.toDuration(DurationUnit.DAYS)).toInt()
    }

    data class Regular(
        override val tournamentId: String,
        override val startDate: ZonedDateTime,
        override val endDate: ZonedDateTime,
        override val gameId: String,
        override val region: Region? = null,
        override val language: String? = null,
        override val entrancePrice: Map<Asset, Long> = emptyAssets,
        override val participantCount: Int = 0,
        override val participantUserIds: List<String> = emptyList(),
        override val finished: Boolean = false,
        override val winPoints: Int = 0,
        override val tiePoints: Int = 0,
        override val losePoints: Int = 0,
        override val localizations: Map<String, Localization>? = emptyMap(),
        override val playerCount: Int = 0,
        override val scheduleConfig: ScheduleConfig? = null,
        override val matchStartsPerRun: Int? = null,
        override val rankingType: RankingType = RankingType.Tournament,
        override val actorJoined: Boolean = false,

        val minPoints: Int = 0,
        val buyInPrice: Map<Asset, Long> = emptyAssets,
        val onFirePrice: Map<Asset, Long> = emptyAssets,
        val rewardFirst: Map<Asset, Long> = emptyAssets,
        val rewardSecond: Map<Asset, Long> = emptyAssets,
        val rewardThird: Map<Asset, Long> = emptyAssets,
        val rewardTop10Percent: Map<Asset, Long> = emptyAssets,
        val topPointsLimit: Int? = null
    ) : Tournament() {
        /**
         * A missing Jewel entry gives 0, and the Long amount is narrowed with toInt.
         */
        val jewelRewardFirst: Int get() = rewardFirst[Asset.Jewel]?.toInt() ?: 0
        val jewelRewardSecond: Int get() = rewardSecond[Asset.Jewel]?.toInt() ?: 0
        val jewelRewardThird: Int get() = rewardThird[Asset.Jewel]?.toInt() ?: 0
        val jewelRewardTop10Percent: Int get() = rewardTop10Percent[Asset.Jewel]?.toInt() ?: 0
    }

    fun hasJoined(userId: String): Boolean = participantUserIds.any { it == userId }
    /**
     * Built once per instance on first access, so it reflects the dates and scheduleConfig the
     * object was created with.
     */
    val schedules: List<Pair<ZonedDateTime, ZonedDateTime>> by lazy { tournamentSchedules() }

    fun isScheduleStarted(now: ZonedDateTime = EloClock.now()): Boolean = currentScheduleIndex(now) != null

    val dailySchedule: Pair<ZonedDateTime, ZonedDateTime>? by lazy {
        // Only multi-day tournaments expose a daily window, and it is the first one in the list.
        schedules.firstOrNull()?.takeIf { durationInDays > 1 }
    }

    val duration: Duration by lazy {
        // Rounds the millisecond span to the nearest whole second.
        round((endDate.epochMillis - startDate.epochMillis) / 1000.0).toDuration(DurationUnit.SECONDS)
    }

    /**
     * Inclusive count of calendar days, so a tournament that starts and ends on the same epoch day
     * gives 1.
     */
    val durationInDays: Int by lazy { (endDate.epochDay - startDate.epochDay + 1).toInt() }

    val topTenPercent: Int
        get() = max((participantCount * 0.10f).roundToInt(), 4)

    fun enteredTopTen(rank: Int): Boolean = this is Regular && rank <= topTenPercent

    fun currentRunStartCount(
        now: ZonedDateTime,
        progress: TournamentProgress?,
    ): Int {
        if (!actorJoined) return 0
        // The elvis inside the argument returns 0 straight away when now falls in no window, so
        // matchStartCount is never indexed with null.
        return progress?.matchStartCount?.getOrNull(currentScheduleIndex(now) ?: return 0) ?: 0
    }

    fun maxStartsPerRunReached(
        now: ZonedDateTime,
        progress: TournamentProgress?,
    ): Boolean {
        val maxStartsPerRun = matchStartsPerRun ?: return false
        val matchStartsInThisRun = currentRunStartCount(now, progress)
        return matchStartsInThisRun >= maxStartsPerRun
    }

    fun isFinished(now: ZonedDateTime) = this.finished || now >= endDate
}

fun Pair<ZonedDateTime, ZonedDateTime>.isStarted(now: ZonedDateTime): Boolean {
    return now <= second && now >= first
}

fun Pair<ZonedDateTime, ZonedDateTime>.isAllDay(): Boolean {
    // An end at or before the start is read as wrapping past midnight by adding 24 hours. For
    // example, 10:00 to 09:59 becomes 23h59m and counts as all-day, since the threshold is 24
    // hours minus one minute.
    return if (second <= first) {
        (second.toEpochSecond() - first.toEpochSecond()).seconds + 24.hours >= (24.hours - 1.minutes)
    } else (second.toEpochSecond() - first.toEpochSecond()).seconds >= (24.hours - 1.minutes)
}

fun Tournament.tournamentSchedules(): List<Pair<ZonedDateTime, ZonedDateTime>> {
    val startTime = scheduleConfig?.startTime
    val endTime = scheduleConfig?.endTime
    val startDate = startDate
    val endDate = endDate
    // Without both times the whole tournament is one window.
    if (startTime == null || endTime == null) {
        return listOf(startDate to endDate)
    } else {
        // Each window starts at startDate's UTC time of day and moves forward one day per loop.
        var day = startDate.withZoneSameInstant(ZoneOffset.UTC)
        return buildList {
            while (day < endDate) {
                // Sets the end to endTime milliseconds after UTC midnight of the current day. If
                // the start is 10:00 and endTime is 3,600,000 (01:00), the end lands before the
                // start and is pushed to 01:00 the next day.
                var end = day.withZoneSameInstant(ZoneOffset.UTC).with(ChronoField.MILLI_OF_DAY, endTime)
                if (end < day) {
                    end = end.plusDays(1)
                }
                // Windows that would run past endDate are dropped, but the loop still advances to
                // the next day.
                if (end <= endDate) {
                    add(day to end)
                }
                day = day.plusDays(1)
            }
        }
    }
}

fun Tournament.currentScheduleIndex(now: ZonedDateTime) = schedules.currentScheduleIndex(now)
fun Tournament.currentSchedule(now: ZonedDateTime) = schedules.currentSchedule(now)
fun Tournament.nextSchedule(now: ZonedDateTime, includeCurrent: Boolean = false) =
    schedules.getOrNull(schedules.nextScheduleIndex(now, includeCurrent) ?: -1)

fun List<Pair<ZonedDateTime, ZonedDateTime>>.currentScheduleIndex(now: ZonedDateTime): Int? {
    // Comparator for a list sorted by time. It gives 0 when now is inside a window with both ends
    // inclusive, 1 when the window lies after now and -1 when it lies before, because < binds
    // tighter than ==.
    val index = binarySearch {
        val started = now >= it.first && now <= it.second
        if (started) 0 else if (started == now < it.first) -1 else 1
    }
    return if (index >= 0) index else null
}

fun List<Pair<ZonedDateTime, ZonedDateTime>>.nextScheduleIndex(now: ZonedDateTime, includeCurrent: Boolean = false): Int? {
    var index = binarySearch {
        val started = now >= it.first && now <= it.second
        if (started) 0 else if (started == now < it.first) -1 else 1
    }
    // A miss returns minus the insertion point minus one, and that insertion point is the next
    // upcoming window. A hit steps past the current window unless includeCurrent is set.
    if (index < 0) index = -index - 1 else if (!includeCurrent) index += 1
    return if (index < 0 || index >= size) null else index
}

fun List<Pair<ZonedDateTime, ZonedDateTime>>.currentSchedule(now: ZonedDateTime): Pair<ZonedDateTime, ZonedDateTime>? {
    return getOrNull(
        binarySearch {
            // Unlike currentScheduleIndex, the exact end instant here counts as outside the
            // window.
            val started = now >= it.first && now < it.second
            if (started) 0 else if (started == now < it.first) -1 else 1
        }
    )
}

fun Tournament.entrancePrice(): AssetPrice? {
    // Only a positive Jewel amount yields a price, and other assets are ignored.
    if (entrancePrice.isEmpty()) return null
    val jewels = entrancePrice[Asset.Jewel]?.toInt() ?: 0
    if (jewels > 0) return AssetPrice(Asset.Jewel, jewels)
    return null
}

fun Tournament.hasPlayedToday(now: ZonedDateTime, progress: com.obledex.app.feature.tournament.domain.models.TournamentProgress?): Boolean {
    // After the end it always reports played. Without progress or a start limit it reports not
    // played.
    if (now >= endDate) return true
    val matchStartCount = progress?.matchStartCount ?: return false
    val maxStarts = matchStartsPerRun ?: return false
    // Indexes by elapsed tournament day, not by schedule window, and days with no entry count as 0
    // starts.
    val dayStartCount = matchStartCount.getOrNull(tournamentDay(now)) ?: 0
    if (dayStartCount >= maxStarts) return true
    return false
}

fun Tournament.remainingMatchStartCounts(now: ZonedDateTime, progress: com.obledex.app.feature.tournament.domain.models.TournamentProgress?): Int? {
    if (now >= endDate) return null
    val matchStartCount = progress?.matchStartCount ?: return null
    val maxStarts = matchStartsPerRun ?: return null
    val dayStartCount = matchStartCount.getOrNull(tournamentDay(now)) ?: 0
    // Starts left for today against matchStartsPerRun. Null means the tournament has ended, there
    // is no progress, or there is no limit.
    return maxStarts - dayStartCount
}

fun Tournament.isLive(
    now: ZonedDateTime,
    progress: com.obledex.app.feature.tournament.domain.models.TournamentProgress?,
    schedule: Pair<ZonedDateTime, ZonedDateTime>
): Boolean {
    // Live requires a start allowance left, now within [startDate, endDate), and now inside the
    // given window with both ends inclusive.
    return !maxStartsPerRunReached(now, progress) && now >= startDate && now < endDate && schedule.isStarted(now)
}

/**
 * One-based calendar day, so the start's own epoch day is day 1.
 */
fun Tournament.displayDay(now: ZonedDateTime) = (now.epochDay - startDate.epochDay + 1).toInt()

// Jewel takes precedence over Unavailable
fun Map<Asset, Long>.price(): AssetPrice? {
    val jewels = this[Asset.Jewel]?.toInt() ?: 0
    val unavailable = this[Asset.Unavailable]?.toInt() ?: 0
    if (jewels > 0) return (AssetPrice(Asset.Jewel, jewels))
    else if (unavailable > 0) return (AssetPrice(Asset.Unavailable, unavailable))
    // Null when neither the Jewel amount nor the Unavailable amount is positive.
    return null
}
