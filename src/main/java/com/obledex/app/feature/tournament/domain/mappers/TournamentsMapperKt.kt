/*
 * Date checks for tournament overlap, schedule end and daily start time.
 */
@file:JvmName("TournamentsMapperKt")

package com.obledex.app.feature.tournament.domain.mappers

import com.obledex.app.core.utils.epochDay
import com.obledex.app.feature.tournament.domain.models.RegularTournament
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.nextSchedule
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

/**
 * Bounds are inclusive, so ending exactly at start still overlaps.
 */
internal fun Tournament.isActive(
    start: ZonedDateTime,
    end: ZonedDateTime
) = (startDate <= end && endDate >= start)

internal fun Tournament.isScheduleEnded(now: ZonedDateTime): Boolean {
    // Uses the tournament's own dates when there is no next schedule.
    val (tournamentStart, tournamentEnd) = nextSchedule(now, true)
        ?: (startDate to endDate)
    return tournamentStart.epochDay > now.epochDay || now >= tournamentEnd
}

/**
 * With no schedule, uses startDate's milliseconds since midnight.
 */
internal fun RegularTournament.startTime() = schedule?.startTime ?: startDate.getLong(ChronoField.MILLI_OF_DAY)
