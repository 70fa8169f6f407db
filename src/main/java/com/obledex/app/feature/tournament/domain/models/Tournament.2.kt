package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.core.utils.epochDay
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

/**
 * Both ends are inclusive, so a time exactly equal to the end still counts as started.
 */
fun Pair<ZonedDateTime, ZonedDateTime>.isStarted(now: ZonedDateTime): Boolean {
    return now <= second && now >= first
}

fun Pair<ZonedDateTime, ZonedDateTime>.isAllDay(): Boolean {
    // An end at or before the start is read as crossing midnight, so 24 hours are added. For
    // example, 10:00 to 09:59:30 gives 23h59m30s, which counts as all day.
    return if (second <= first) {
        (second.toEpochSecond() - first.toEpochSecond()).seconds + 24.hours >= (24.hours - 1.minutes)
    } else (second.toEpochSecond() - first.toEpochSecond()).seconds >= (24.hours - 1.minutes)
}

fun Tournament.tournamentSchedules(): List<Pair<ZonedDateTime, ZonedDateTime>> {
    val startTime = scheduleConfig?.startTime
    val endTime = scheduleConfig?.endTime
    val startDate = startDate
    val endDate = endDate
    if (startTime == null || endTime == null) {
        return listOf(startDate to endDate)
    } else {
        // Each window opens at the start date's UTC time of day. Only the end is moved to endTime,
        // read as milliseconds of the day.
        var day = startDate.withZoneSameInstant(ZoneOffset.UTC)
        return buildList {
            while (day < endDate) {
                var end = day.withZoneSameInstant(ZoneOffset.UTC).with(ChronoField.MILLI_OF_DAY, endTime)
                // An end time earlier than the opening rolls to the next day. For example, 22:00
                // to 02:00 ends at 02:00 the following day.
                if (end < day) {
                    end = end.plusDays(1)
                }
                // Windows that would run past endDate are left out.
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
    // The search assumes the windows are sorted and do not overlap. A window before now compares
    // as -1 and one after now as 1.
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
    // A miss gives the insertion point, which is the first window after now. A hit skips past the
    // current window unless includeCurrent is set.
    if (index < 0) index = -index - 1 else if (!includeCurrent) index += 1
    return if (index < 0 || index >= size) null else index
}

fun List<Pair<ZonedDateTime, ZonedDateTime>>.currentSchedule(now: ZonedDateTime): Pair<ZonedDateTime, ZonedDateTime>? {
    return getOrNull(
        binarySearch {
            // Unlike currentScheduleIndex, the end is exclusive here.
            val started = now >= it.first && now < it.second
            if (started) 0 else if (started == now < it.first) -1 else 1
        }
    )
}

fun Tournament.entrancePrice(): AssetPrice? {
    if (entrancePrice.isEmpty()) return null
    val jewels = entrancePrice[Asset.Jewel]?.toInt() ?: 0
    if (jewels > 0) return AssetPrice(Asset.Jewel, jewels)
    return null
}

fun Tournament.hasPlayedToday(now: ZonedDateTime, progress: com.obledex.app.feature.tournament.domain.models.TournamentProgress?): Boolean {
    if (now >= endDate) return true
    // With no progress or no per-run limit, the player is never blocked.
    val matchStartCount = progress?.matchStartCount ?: return false
    val maxStarts = matchStartsPerRun ?: return false
    val dayStartCount = matchStartCount.getOrNull(tournamentDay(now)) ?: 0
    if (dayStartCount >= maxStarts) return true
    return false
}

fun Tournament.remainingMatchStartCounts(now: ZonedDateTime, progress: com.obledex.app.feature.tournament.domain.models.TournamentProgress?): Int? {
    if (now >= endDate) return null
    val matchStartCount = progress?.matchStartCount ?: return null
    matchStartsPerRun ?: return null
    val dayStartCount = matchStartCount.getOrNull(tournamentDay(now)) ?: 0
    return dayStartCount
}

fun Tournament.isLive(
    now: ZonedDateTime,
    progress: com.obledex.app.feature.tournament.domain.models.TournamentProgress?,
    schedule: Pair<ZonedDateTime, ZonedDateTime>
): Boolean {
    return !maxStartsPerRunReached(now, progress) && now >= startDate && now < endDate && schedule.isStarted(now)
}

/**
 * This is one-based, so the start date's own day is 1. Start day 100 and now day 102 give 3.
 */
fun Tournament.displayDay(now: ZonedDateTime) = (now.epochDay - startDate.epochDay + 1).toInt()

// Jewel takes precedence over Unavailable
fun Map<Asset, Long>.price(): AssetPrice? {
    val jewels = this[Asset.Jewel]?.toInt() ?: 0
    val unavailable = this[Asset.Unavailable]?.toInt() ?: 0
    if (jewels > 0) return (AssetPrice(Asset.Jewel, jewels))
    else if (unavailable > 0) return (AssetPrice(Asset.Unavailable, unavailable))
    return null
}
