package com.obledex.app.core.components.notification

import com.obledex.app.core.logging.LogFormatter

/**
 * Log text for a removed notification, built only when invoked.
 */
private class RemoveLog(
    private val notification: Notification
) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String {
        return "removeNotification: $notification"
    }
}
