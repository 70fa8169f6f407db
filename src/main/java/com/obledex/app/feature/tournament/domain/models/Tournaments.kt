/*
 * Sorts the regular tournaments into live, starting-soon and remaining lists when the object is
 * built, by checking each tournament's next schedule window against the current clock. It also
 * works out how long until that sorting next changes. A tournament is live or starting soon only
 * while regularLocked is false and now lies between thirty minutes before its start and its end.
 * Equality is by identity.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import kotlin.math.min
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

data class Tournaments(
	val puzzles: List<PuzzleTournament>,
	val eventPuzzles: List<PuzzleTournament>,
	val puzzleCount: Int,
	val finishedPuzzles: List<PuzzleTournament>,
	val regular: List<RegularTournament>,
	val regularCount: Int,
	val regularLocked: Boolean,
) {

	val live: List<RegularTournament>
	val startingSoon: List<RegularTournament>
	val remaining: List<RegularTournament>

	val nextUpdate: Duration

	init {
		val now = EloClock.now()
		val nowMillis = now.epochMillis

		val live = mutableListOf<RegularTournament>()
		val startingSoon = mutableListOf<RegularTournament>()
		val remaining = mutableListOf<RegularTournament>()

		var nextUpdateInterval: Long? = null

		// Tournaments count as "starting soon" this long before their start.
		val closeGap = 30.minutes.inWholeMilliseconds
		regular.forEach { tournament ->
			val next = tournament.tournament.nextSchedule(now, true)
				?: tournament.startDate to tournament.endDate
			val closeStart = next.first.minusMinutes(30)
			if (!regularLocked && now <= next.second && now >= closeStart) {
				if (now < next.first) {
					startingSoon += tournament
				} else {
					live += tournament
				}
			} else {
				remaining += tournament
			}

			val endMillis = next.second.epochMillis
			val startMillis = next.first.epochMillis
			// This tournament's next boundary is its end once started, its start once inside the
			// 30-minute window, or the window's opening before that; ended ones add nothing and
			// the smallest boundary so far is kept. Example: now 10:00, start 10:20, end 11:00
			// gives 10:20.
			nextUpdateInterval = when {
				nowMillis > endMillis -> null
				nowMillis > startMillis -> endMillis
				nowMillis > startMillis - closeGap -> startMillis
				else -> startMillis - closeGap
			}?.let { min(nextUpdateInterval ?: it, it) } ?: nextUpdateInterval
		}

		this.live = live
		this.startingSoon = startingSoon
		this.remaining = remaining

		// Two seconds past 23:59:59 caps the wait, so the lists are rebuilt after midnight; one
		// more second is added below.
		val endOfDay = now.withHour(23).withMinute(59).withSecond(59).plusSeconds(2)
			.epochMillis
		val nextUpdateMillis = min(nextUpdateInterval ?: endOfDay, endOfDay)
		nextUpdate = (nextUpdateMillis - nowMillis).milliseconds + 1.seconds
	}

	override fun equals(other: Any?): Boolean = this === other

	override fun hashCode(): Int = nextUpdate.hashCode()

}
