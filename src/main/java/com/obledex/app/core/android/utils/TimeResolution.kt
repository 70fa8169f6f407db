package com.obledex.app.core.android.utils

/**
 * [TimeResolution] defines a unit of time, ordered by [priority].
 */
sealed class TimeResolution(val priority: Int)
{
    /**
     * Higher priority means a coarser unit, from Minutes at 2 up to Years at 7.
     */
    object Minutes : TimeResolution(2)
    object Hours : TimeResolution(3)
    object Days : TimeResolution(4)
    object Weeks : TimeResolution(5)
    object Months : TimeResolution(6)
    object Years : TimeResolution(7)
}
