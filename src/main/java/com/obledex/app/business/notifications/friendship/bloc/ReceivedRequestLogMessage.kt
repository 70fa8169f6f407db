/*
 * Builds the log text for a received request on each call, joining the group's type and id with a
 * colon.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.logging.LogFormatter

internal class ReceivedRequestLogMessage(
    private val group: Group,
) : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String {
        return "received request from ${group.type}:${group.groupId}"
    }
}
