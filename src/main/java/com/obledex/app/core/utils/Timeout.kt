/*
 * Represents a timeout as either a fixed zoned date-time or a length of time.
 */
package com.obledex.app.core.utils

import kotlin.time.Duration
import org.threeten.bp.ZonedDateTime

sealed class Timeout {
    data class Absolute(val dateTime: ZonedDateTime) : Timeout()
    data class Relative(val duration: Duration) : Timeout()
}
