package com.obledex.app.core.components.notification

import com.obledex.app.core.logging.LogFormatter

/**
 * Log text for a reached schedule timeout, built only when invoked.
 */
private class ScheduleTimeoutLog(
    private val notification: Notification
) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String {
        return "findNotification: $notification schedule timeout reached"
    }
}
