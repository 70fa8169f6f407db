/*
 * Enumerates the calendar units a TimePeriod's unit can take.
 */
package com.obledex.app.billing.domain.models

enum class TimeUnit {
    Days, Weeks, Months, Years
}
