package com.obledex.app.feature.tournament.ui.tournamentlist

import com.obledex.app.core.utils.toZonedDateTime
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.threeten.bp.ZonedDateTime

/**
 * Model to group tournaments of the same day together in the list.
 */
data class CalendarDay(val day: Long, val tournaments: List<CalendarDayTournament>) {
	/**
	 * Declared in the body, so equals, hashCode and copy ignore it; day 2 becomes 172,800,000 ms.
	 */
	val date: ZonedDateTime = (day.toDuration(DurationUnit.DAYS).inWholeMilliseconds).toZonedDateTime()
}
