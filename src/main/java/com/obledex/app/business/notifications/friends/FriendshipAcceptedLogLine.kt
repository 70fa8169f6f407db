/*
 * Returns a constant log message for a clicked friend request that led to an accepted friendship;
 * the formatter is unused.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.logging.LogFormatter

class FriendshipAcceptedLogLine : (LogFormatter) -> String {
    override fun invoke(logFormatter: LogFormatter): String {
        return "onFriendRequestNotificationClicked: friendship accepted"
    }
}
