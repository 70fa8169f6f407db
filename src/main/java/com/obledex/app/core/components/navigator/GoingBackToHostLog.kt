/*
 * Lazily builds the navigateInternal log line for a return to the destination's own rootHost; the
 * formatter goes unused.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class GoingBackToHostLog(
    private val destination: NavigationDestination
) : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String =
        "navigateInternal: destination=$destination; -> going back to host ${destination.rootHost}"
}
