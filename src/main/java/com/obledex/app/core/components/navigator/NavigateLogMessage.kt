/*
 * Formats a navigation log line from a Navigate event's destination; any other event type makes
 * the cast throw ClassCastException.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class NavigateLogMessage(private val event: Any) : (LogFormatter) -> String {
    override fun invoke(it: LogFormatter): String = String.format(
        "navigate: %s",
        (event as NavigatorControllerEvent.Navigate).destination
    )
}
