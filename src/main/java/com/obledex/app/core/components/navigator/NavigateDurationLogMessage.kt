/*
 * Formats a navigation log line with the destination and the elapsed duration in Duration's text
 * form.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter
import kotlin.time.Duration

internal class NavigateDurationLogMessage(
    private val event: Any,
    private val duration: Duration
) : (LogFormatter) -> String {
    /**
     * The event must be a Navigate, or the cast throws ClassCastException.
     */
    override fun invoke(it: LogFormatter): String = String.format(
        "navigate: %s; duration=%s",
        (event as NavigatorControllerEvent.Navigate).destination,
        duration.toString()
    )
}
