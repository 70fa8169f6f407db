package com.obledex.app.challenge.implementation

import com.obledex.app.core.business.challenge.Challenge

/** Sorts `(challenge, progress)` pairs so the latest-ending challenge is first. */
internal class EndDateDescendingComparator : Comparator<Pair<Challenge, *>> {

	/**
	 * A missing end date compares as 0, placing it after every later-ending challenge.
	 */
	override fun compare(
		o1: Pair<Challenge, *>,
		o2: Pair<Challenge, *>
	): Int =  compareValues(
		o2.first.endDate?.time ?: 0L,
		o1.first.endDate?.time ?: 0L,
	)

}
