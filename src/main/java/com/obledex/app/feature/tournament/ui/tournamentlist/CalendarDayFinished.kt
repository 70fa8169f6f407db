package com.obledex.app.feature.tournament.ui.tournamentlist

import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.domain.models.FinishedTournament
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.threeten.bp.ZonedDateTime

/**
 * Model to group finished tournaments of the same day together in the list.
 */
data class CalendarDayFinished(val day: Long, val tournaments: List<FinishedTournament>) {
	/**
	 * Recomputed from day on every copy, at 86,400,000 ms per day, so day 3 gives 259,200,000 ms.
	 */
	val date: ZonedDateTime = (day.toDuration(DurationUnit.DAYS).inWholeMilliseconds).toZonedDateTime()
}
