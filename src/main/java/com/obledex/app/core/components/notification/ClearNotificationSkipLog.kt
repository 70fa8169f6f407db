/*
 * Produces the log text for a hide request whose notification is not in the list; formatter
 * unused.
 */
package com.obledex.app.core.components.notification

import com.obledex.app.core.logging.LogFormatter

private class ClearNotificationSkipLog(
    private val notification: Notification
) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String {
        return "hideNotification: skipping $notification (not in list)"
    }
}
