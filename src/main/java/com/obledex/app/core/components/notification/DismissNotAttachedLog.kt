/*
 * Produces the log text for dismissing a notification that is not attached; the formatter goes
 * unused.
 */
package com.obledex.app.core.components.notification

import com.obledex.app.core.logging.LogFormatter

private class DismissNotAttachedLog(
    private val notification: Notification
) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String {
        return "dismissNotification: dismissing not attached $notification"
    }
}
