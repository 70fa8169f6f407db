/*
 * Lazily builds the navigateInternal log line for handing the destination to the navigator; the
 * formatter argument goes unused.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class CallNavigatorLog(
    private val destination: NavigationDestination
) : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String =
        "navigateInternal: destination=$destination; -> calling navigator"
}
