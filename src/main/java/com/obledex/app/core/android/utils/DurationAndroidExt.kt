/*
 * Formats a Duration as localized plural text in the largest fitting unit, from years down to
 * minutes. Years and months come from calendar differences in the system zone between the clock's
 * current time and the shifted moment. Weeks, days and hours come from whole counts of the
 * duration itself. formatElapsedTime adds today and yesterday labels before handing past spans to
 * formatFutureTime, while formatRemainingTime uses only days, hours and minutes.
 */
package com.obledex.app.core.android.utils

import android.content.Context
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.isYesterday
import com.obledex.app.ui.foundation.R
import kotlin.time.Duration
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoField

/**
 * Tries years, months, weeks, days, hours, then minutes, and returns the first step that yields
 * text; with the default minResolution of Days the days step always answers, so hours and minutes
 * are reached only with a finer minResolution.
 */
fun Duration.format(context: Context, minResolution: TimeResolution = TimeResolution.Days, maxResolution: TimeResolution = TimeResolution.Years, shortFormat: Boolean = false, ceil: Boolean = true): String {
    val resources = context.resources
    val hours = inWholeHours.toDouble()
    val days = inWholeDays.toDouble()
    // Fractional weeks: 10 days gives about 1.43, which becomes 2 when [ceil] is set.
    val weeks = inWholeDays / 7.0

    val now = EloClock.currentTimeMillis()
    val zone = ZoneId.systemDefault()
    val nowZD = Instant.ofEpochMilli(now).atZone(zone)
    val futureZD = Instant.ofEpochMilli(now + this.inWholeMilliseconds).atZone(zone)
    // Counts calendar-month boundaries crossed rather than 30-day blocks, so a few days spanning a
    // month end give 1.
    val monthsAway = (futureZD.getLong(ChronoField.PROLEPTIC_MONTH) - nowZD.getLong(ChronoField.PROLEPTIC_MONTH)).toInt()
    val yearsAway = (futureZD.getLong(ChronoField.YEAR) - nowZD.getLong(ChronoField.YEAR)).toInt()

    // Runs [then] if the value qualifies and [maxResolution] allows this resolution, or if [minResolution] forces it
    fun <T> Double.executeWhenValueAllowedThenOrValueResolution(resolution: TimeResolution, alwaysIf: Boolean, then: Double.() -> T): T? =
        when {
            // && binds tighter than ||, so a level whose priority is at or below [minResolution]'s
            // runs even when its value is zero or [alwaysIf] is false.
            this >= 1 && maxResolution.priority >= resolution.priority && alwaysIf || minResolution.priority >= resolution.priority -> then()
            else -> null
        }

    // Years and months each need a difference above 1, so a single calendar year falls through to
    // months, and a single month falls through to weeks, unless forced by [minResolution].
    return yearsAway.toDouble().executeWhenValueAllowedThenOrValueResolution(
        resolution = TimeResolution.Years,
        alwaysIf = yearsAway > 1
    ) {
        resources.getQuantityString(R.plurals.future_time_unit_years, yearsAway, yearsAway)
    } ?: monthsAway.toDouble().executeWhenValueAllowedThenOrValueResolution(
        resolution = TimeResolution.Months,
        alwaysIf = monthsAway > 1
    ) {
        resources.getQuantityString(R.plurals.future_time_unit_months, monthsAway, monthsAway)
    } ?: weeks.executeWhenValueAllowedThenOrValueResolution(
        resolution = TimeResolution.Weeks,
        alwaysIf = weeks >= 1
    ) {
        // With [ceil] off the value is truncated, so 1.9 weeks shows as 1.
        val formattedWeeks = if (ceil) kotlin.math.ceil(this).toInt() else toInt()
        resources.getQuantityString(R.plurals.future_time_unit_weeks, formattedWeeks, formattedWeeks)
    } ?: days.executeWhenValueAllowedThenOrValueResolution(TimeResolution.Days, days >= 1) {
        val formattedDays = if (ceil) kotlin.math.ceil(this).toInt() else toInt()
        resources.getQuantityString(R.plurals.future_time_unit_days, formattedDays, formattedDays)
    } ?: hours.executeWhenValueAllowedThenOrValueResolution(TimeResolution.Hours, hours >= 1) {
        val formattedHours = if (ceil) kotlin.math.ceil(this).toInt() else toInt()
        // [shortFormat] changes only the hours and minutes plurals.
        resources.getQuantityString(if (shortFormat) R.plurals.future_time_unit_hours_short else R.plurals.future_time_unit_hours, formattedHours, formattedHours)
    } ?: inWholeMinutes.toDouble().run {
        val formattedMinutes = if (ceil) kotlin.math.ceil(this).toInt() else toInt()
        resources.getQuantityString(if (shortFormat) R.plurals.future_time_unit_minutes_short else R.plurals.future_time_unit_minutes, formattedMinutes, formattedMinutes)
    }
}

/**
 * When [minResolution] has at least Days' priority, a past moment on today or yesterday gets a
 * fixed label; otherwise formatFutureTime formats it with isElapsed set, and [minResolution] is
 * not passed on.
 */
fun Context.formatElapsedTime(remaining: Duration, minResolution: TimeResolution = TimeResolution.Days): String {
    if (minResolution.priority >= TimeResolution.Days.priority) {
        val now = EloClock.currentTimeMillis()
        val zone = ZoneId.systemDefault()
        val nowZD = Instant.ofEpochMilli(now).atZone(zone)
        // Subtracts [remaining] to get the past moment being labelled.
        val futureZD = Instant.ofEpochMilli(now - remaining.inWholeMilliseconds).atZone(zone)
        if (futureZD.isToday(nowZD)) {
            return getString(R.string.elapsed_time_today)
        } else if (futureZD.isYesterday(nowZD)) {
            return getString(R.string.elapsed_time_yesterday)
        }
    }
    return formatFutureTime(remaining = remaining, isElapsed = true)
}

fun Context.formatFutureTime(remaining: Duration, maxResolution: TimeResolution = TimeResolution.Years, isElapsed: Boolean = false): String {
    // Units whose priority exceeds [maxResolution]'s become -1, so their branches below never
    // match.
    val remainingHours = if (maxResolution.priority >= TimeResolution.Hours.priority) remaining.inWholeHours else -1
    val remainingDays = if (maxResolution.priority >= TimeResolution.Days.priority) remaining.inWholeDays else -1
    val remainingWeeks = if (maxResolution.priority >= TimeResolution.Weeks.priority) remaining.inWholeDays / 7 else -1

    val now = EloClock.currentTimeMillis()
    val zone = ZoneId.systemDefault()
    val nowZD = Instant.ofEpochMilli(now).atZone(zone)
    val futureZD = Instant.ofEpochMilli(
        if (isElapsed) now - remaining.inWholeMilliseconds else now + remaining.inWholeMilliseconds
    ).atZone(zone)

    // abs gives positive calendar counts for past moments too.
    val remainingMonths = if (maxResolution.priority >= TimeResolution.Months.priority) kotlin.math.abs(futureZD.getLong(ChronoField.PROLEPTIC_MONTH) - nowZD.getLong(ChronoField.PROLEPTIC_MONTH)).toInt() else -1
    val remainingYears = if (maxResolution.priority >= TimeResolution.Years.priority) kotlin.math.abs(futureZD.getLong(ChronoField.YEAR) - nowZD.getLong(ChronoField.YEAR)).toInt() else -1

    // Each unit also needs the next finer count above a threshold: 8 days gives weeks 1 and days 8
    // > 7, so "1 week", while exactly 7 days shows "7 days"; years need more than 12 calendar
    // months.
    return when {
        remainingYears >= 1 && remainingMonths > 12 -> resources.getQuantityString(R.plurals.future_time_unit_years, remainingYears, remainingYears)
        remainingMonths >= 1 && remainingWeeks > 4 -> resources.getQuantityString(R.plurals.future_time_unit_months, remainingMonths, remainingMonths)
        remainingWeeks >= 1 && remainingDays > 7 -> resources.getQuantityString(R.plurals.future_time_unit_weeks, remainingWeeks.toInt(), remainingWeeks.toInt())
        remainingDays >= 1 -> resources.getQuantityString(R.plurals.future_time_unit_days, remainingDays.toInt(), remainingDays.toInt())
        remainingHours >= 1 -> resources.getQuantityString(R.plurals.future_time_unit_hours, remainingHours.toInt(), remainingHours.toInt())
        else -> remaining.inWholeMinutes.toInt().run {
            // Under one whole minute, including zero, the text is "<" followed by the one-minute
            // plural.
            if (this < 1) {
                "<" + resources.getQuantityString(R.plurals.future_time_unit_minutes, 1, 1)
            } else {
                resources.getQuantityString(R.plurals.future_time_unit_minutes, this, this)
            }
        }
    }
}

/**
 * Truncates to whole days, then whole hours, then whole minutes, so 90 minutes shows 1 hour and 30
 * seconds shows the zero-minute plural.
 */
fun Context.formatRemainingTime(remaining: Duration): String {
    val remainingDays = remaining.inWholeDays
    val remainingHours = remaining.inWholeHours
    return when {
        remainingDays >= 1 -> resources.getQuantityString(R.plurals.remaining_time_unit_days, remainingDays.toInt(), remainingDays.toInt())
        remainingHours >= 1 -> resources.getQuantityString(R.plurals.remaining_time_unit_hours, remainingHours.toInt(), remainingHours.toInt())
        else -> remaining.inWholeMinutes.toInt().run {
            resources.getQuantityString(R.plurals.remaining_time_unit_minutes, this, this)
        }
    }
}
