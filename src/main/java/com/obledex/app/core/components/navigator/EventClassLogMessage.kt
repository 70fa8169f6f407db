/*
 * Formats a log line that names only the simple class name of an event, not its contents.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class EventClassLogMessage(private val event: Any) : (LogFormatter) -> String {
    override fun invoke(it: LogFormatter): String = String.format(
        "mapEventToState: %s",
        event.javaClass.simpleName
    )
}
