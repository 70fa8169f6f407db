/*
 * Builds a fixed log message for a clicked friend request notification, ignoring the formatter.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.logging.LogFormatter

class FriendRequestClickedLogLine : (LogFormatter) -> String {
    override fun invoke(logFormatter: LogFormatter): String {
        return "onFriendRequestNotificationClicked"
    }
}
