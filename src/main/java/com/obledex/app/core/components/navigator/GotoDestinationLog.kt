/*
 * Lazily built log message printing the destination carried by a GotoDestination event.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class GotoDestinationLog(private val event: NavigatorEvent) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        // The event must be a GotoDestination, otherwise the cast throws when the message is
        // built.
        return "GotoDestination: ${(event as NavigatorEvent.GotoDestination).destination}"
    }
}
