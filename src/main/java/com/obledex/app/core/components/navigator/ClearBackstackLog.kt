/*
 * Lazily builds the navigateInternal log line recording that the backstack is cleared for this
 * destination; the formatter goes unused.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class ClearBackstackLog(
    private val destination: NavigationDestination
) : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String =
        "navigateInternal: destination=$destination; -> clearing backstack"
}
