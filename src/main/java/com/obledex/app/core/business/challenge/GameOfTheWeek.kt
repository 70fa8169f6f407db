/*
 * Game chosen for a week, with its dates and an optional vote pairing.
 */
package com.obledex.app.core.business.challenge

import com.obledex.app.core.utils.EloClock
import java.util.Date
import kotlin.math.ceil
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class GameOfTheWeek(
    val gameId: String,
    val challengeId: String,
    val startDate: Date,
    val endDate: Date,
    val voting: Pair<Challenge, VotableMatchProgress?>? = null,
) {
    companion object {
        /**
         * Rounds the remaining time up to whole days: 36 h gives 2, 0 gives 0, -36 h gives -1.
         */
        fun daysLeft(endDate: Long, now: Long = EloClock.currentTimeMillis()): Int {
            return ceil((endDate - now).toDuration(DurationUnit.MILLISECONDS) / 24.toDuration(DurationUnit.HOURS)).toInt()
        }
    }
}
