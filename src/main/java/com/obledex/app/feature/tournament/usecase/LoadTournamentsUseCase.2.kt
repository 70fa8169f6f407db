package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.domain.models.CalendarTournament
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.scheduleTime

import org.threeten.bp.ZonedDateTime

internal fun Tournament.isActive(day: Long): Boolean {
  val start = startDate.toZonedDateTime().epochDay
  val end = endDate.toZonedDateTime().epochDay
  // Both bounds are inclusive: a tournament starting and ending on day 5 is active on day 5 only.
  return start <= day && end >= day
}

// Falls back to the tournament end date when no scheduled end time is configured.
internal fun Tournament.isScheduleEnded(now: ZonedDateTime): Boolean {
  val schedule = scheduleConfig?.endTime?.let { scheduleTime(it, now) }
  return schedule?.let { now >= it } ?: (now.epochMillis >= endDate.time)
}

internal fun CalendarTournament.startTime(day: ZonedDateTime): ZonedDateTime {
  // Without a scheduled start time, startDate is returned whatever day is passed.
  return schedule?.startTime?.let { scheduleTime(it, day) } ?: startDate
}
