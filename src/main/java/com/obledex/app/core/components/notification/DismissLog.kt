/*
 * Produces the log text for dismissing a notification from its string form; the formatter goes
 * unused.
 */
package com.obledex.app.core.components.notification

import com.obledex.app.core.logging.LogFormatter

private class DismissLog(
    private val notification: Notification
) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String {
        return "dismissNotification: $notification"
    }
}
