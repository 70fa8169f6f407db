package com.obledex.app.feature.tournament.ui.tournaments.mapper

import com.obledex.app.core.utils.epochDay
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.nextSchedule
import com.obledex.app.feature.tournament.ui.tournaments.models.RegularTournament
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

internal fun Tournament.isActive(start: ZonedDateTime, end: ZonedDateTime): Boolean {
    // Inclusive overlap test: any shared instant with the window counts, including touching edges.
    return startDate <= end && endDate >= start
}

internal fun Tournament.isScheduleEnded(now: ZonedDateTime): Boolean {
    val (scheduleStart, scheduleEnd) = nextSchedule(now, true) ?: Pair(startDate, endDate)
    // Ended unless the schedule began on or before today's date and now is before its end; the
    // start compares whole days.
    return !(scheduleStart.epochDay <= now.epochDay && now < scheduleEnd)
}

internal fun RegularTournament.startTime(): Long {
    // Falls back to the start date's millisecond of day when no schedule is set.
    return schedule?.startTime ?: startDate.getLong(ChronoField.MILLI_OF_DAY)
}
