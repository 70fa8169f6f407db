/*
 * Closed set of four units that a period's duration counts in.
 */
package com.obledex.app.billing.domain.repository

sealed class TimeUnit {
    object Days : TimeUnit()
    object Weeks : TimeUnit()
    object Months : TimeUnit()
    object Years : TimeUnit()
}
