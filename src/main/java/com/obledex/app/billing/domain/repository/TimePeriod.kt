/*
 * Pairs a count with a unit, e.g. 3 and Months.
 */
package com.obledex.app.billing.domain.repository

data class TimePeriod(val duration: Int, val unit: TimeUnit)
