/*
 * Builds the log line for a dismissed notification from the event's match key and the state's
 * dismissed keys.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.logging.LogFormatter

private class DismissedLogMessage(
    private val event: Any,
    private val currentState: PoolMatchNotificationsState,
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter) = (
            "onNotificationDismissed: ${(event as PoolMatchNotificationsEvent.NotificationDismissed).poolMatch.matchKey} " +
            "(dismissed=${currentState.dismissed.joinToString()})"
            )
}
