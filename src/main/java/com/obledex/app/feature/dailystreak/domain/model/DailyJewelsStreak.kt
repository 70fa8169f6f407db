/*
 * Holds one streak entry's jewel rewards, count and date, and decides whether the streak has
 * lapsed.
 */
package com.obledex.app.feature.dailystreak.domain.model

import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import org.threeten.bp.ZonedDateTime

data class DailyJewelsStreak constructor(
    val jewels: List<Jewels>,
    val streakCount: Int,
    val date: ZonedDateTime
) {
    data class Jewels(
        val count: Int,
        val double: Boolean = false
    )

    /**
     * Compares epoch days, so a gap of one day still counts: date on day 100, now on day 102 gives
     * 2 > 1, missed.
     */
    fun isStreakMissed(now: ZonedDateTime = EloClock.now()): Boolean {
        if (streakCount <= 0) return false
        val day = now.epochDay
        val lock = date.epochDay
        return (day - lock) > 1
    }
}
