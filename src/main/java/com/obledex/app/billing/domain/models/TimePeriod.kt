/*
 * Stores a span as a count of calendar units, mapped to JSON by a generated Moshi adapter, and
 * shifts a zoned date-time by it.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
data class TimePeriod(
        val numberOfUnits: Int,
        val unit: TimeUnit
) {

    fun apply(now: ZonedDateTime): ZonedDateTime {

        return when (unit) {
            TimeUnit.Days -> now.plusDays(numberOfUnits.toLong())
            TimeUnit.Weeks -> now.plusWeeks(numberOfUnits.toLong())
            // Months clamp to the month's end: January 31 plus one month gives February 28 or 29.
            TimeUnit.Months -> now.plusMonths(numberOfUnits.toLong())
            TimeUnit.Years -> now.plusYears(numberOfUnits.toLong())
        }
    }
}
