/*
 * Converts between epoch milliseconds, java.util.Date and threeten ZonedDateTime, and compares
 * calendar days and years. The day checks read EPOCH_DAY from each value's own zone-local date, so
 * both values need the same zone for the result to mean the same calendar day.
 */
package com.obledex.app.core.utils

import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.ranges.coerceAtMost
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.ChronoField

/**
 * Always prints exactly three fractional digits, e.g. "1970-01-01T00:00:00.000Z", and parses
 * letters case-insensitively.
 */
fun isoInstantDateTimeFormatter(): DateTimeFormatter =
    DateTimeFormatterBuilder().parseCaseInsensitive()
        .appendInstant(3)
        .toFormatter()

/**
 * Instant.toString drops a zero fraction, so 0 gives "1970-01-01T00:00:00Z", unlike the formatter
 * above.
 */
fun Date.asIsoInstantString(): String = Instant.ofEpochMilli(time).toString()
/**
 * TimeUnit conversion truncates toward zero: 86_399_999 ms gives 0 and -1 ms also gives 0.
 */
fun Date.toDays(): Long = TimeUnit.DAYS.convert(time, TimeUnit.MILLISECONDS)
fun Long.toDays(): Long = TimeUnit.DAYS.convert(this, TimeUnit.MILLISECONDS)
fun Date.toZonedDateTime(): ZonedDateTime = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault())
fun Long.toZonedDateTime(): ZonedDateTime =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault())

fun Long.toZonedDateTime(zoneId: ZoneId): ZonedDateTime =
    Instant.ofEpochMilli(this).atZone(zoneId)

fun ZonedDateTime.isToday(now: ZonedDateTime): Boolean =
    getLong(ChronoField.EPOCH_DAY) == now.getLong(ChronoField.EPOCH_DAY)

fun ZonedDateTime.isTomorrow(now: ZonedDateTime): Boolean =
    getLong(ChronoField.EPOCH_DAY) == now.getLong(ChronoField.EPOCH_DAY) + 1

fun ZonedDateTime.isYesterday(now: ZonedDateTime): Boolean =
    getLong(ChronoField.EPOCH_DAY) == now.getLong(ChronoField.EPOCH_DAY) - 1

fun ZonedDateTime.isSameYear(now: ZonedDateTime): Boolean =
    getLong(ChronoField.YEAR) == now.getLong(ChronoField.YEAR)

val ZonedDateTime.epochDay: Long get() = getLong(ChronoField.EPOCH_DAY)
/**
 * toEpochSecond floors to whole seconds and MILLI_OF_SECOND adds 0..999, so pre-1970 instants keep
 * their exact milliseconds.
 */
val ZonedDateTime.epochMillis: Long
    get() = toEpochSecond() * 1000L + getLong(ChronoField.MILLI_OF_SECOND)

fun ZonedDateTime.toUTC(): ZonedDateTime = withZoneSameInstant(ZoneOffset.UTC)
fun ZonedDateTime.toSystemLocal(): ZonedDateTime = withZoneSameInstant(ZoneId.systemDefault())
/**
 * Moves the receiver's month and day into now's year, keeping now's time and zone. The day is
 * clamped to that month's length, so a Feb 29 birthday falls on Feb 28 in 2023.
 */
fun ZonedDateTime.birthday(now: ZonedDateTime): ZonedDateTime {
    val targetMonth: Long = getLong(ChronoField.MONTH_OF_YEAR)
    val maxDays: Long =
        now.with(ChronoField.MONTH_OF_YEAR, targetMonth).toLocalDate()
            .lengthOfMonth().toLong()
    val targetDay: Long = getLong(ChronoField.DAY_OF_MONTH).coerceAtMost(maxDays)
    return now
        .with(ChronoField.MONTH_OF_YEAR, targetMonth)
        .with(ChronoField.DAY_OF_MONTH, targetDay)
}

/**
 * Returns date2 when both are equal.
 */
fun max(date1: Date, date2: Date): Date = if (date1.after(date2)) date1 else date2
