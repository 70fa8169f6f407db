/*
 * Builds the log text for a created new-message notification from its string form; the formatter
 * argument is not used.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.logging.LogFormatter

internal class NewMessageLogMessage(private val notification: FriendsNotification) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "onNewMessage: created notification $notification"
    }
}
