/*
 * Formats the go-back log line reporting that a destination is not in the backstack; the
 * destination is printed through its toString.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class DestinationNotInBackstackLogMessage(private val destination: NavigationDestination) : (LogFormatter) -> String {
    override fun invoke(it: LogFormatter): String = String.format(
        "goBackInternal: destination not in backstack: %s",
        destination
    )
}
