/*
 * Builds a log line naming the user a friendship is being requested with; the formatter argument
 * is ignored.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.logging.LogFormatter

internal class ObserveTopCardMatchesRequestLog(
    private val userId: String
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "requesting friendship with $userId"
    }
}
