/*
 * Produces the log text pairing a notification with its filter result, both as strings; the
 * formatter goes unused.
 */
package com.obledex.app.core.components.notification

import com.obledex.app.core.logging.LogFormatter

private class FilterResultLog(
    private val notification: Notification,
    private val filterResult: NotificationFilterResult
) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String {
        return "findNotification: $notification filter result $filterResult"
    }
}
