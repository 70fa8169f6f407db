/*
 * Produces the log text for displaying a notification from its string form; the formatter goes
 * unused.
 */
package com.obledex.app.core.components.notification

import com.obledex.app.core.logging.LogFormatter

private class DisplayLog(
    private val notification: Notification
) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String {
        return "displayNotification: $notification"
    }
}
