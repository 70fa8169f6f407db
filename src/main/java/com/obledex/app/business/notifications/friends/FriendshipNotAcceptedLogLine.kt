/*
 * Builds a log message for a clicked friend request whose friendship was not accepted, including
 * the relationship's string form.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.logging.LogFormatter

/**
 * The relationship is only kept so that its toString value can go into the message.
 */
class FriendshipNotAcceptedLogLine(private val relationship: Relationship) : (LogFormatter) -> String {
    override fun invoke(logFormatter: LogFormatter): String {
        return "onFriendRequestNotificationClicked: friendship not accepted: $relationship"
    }
}
