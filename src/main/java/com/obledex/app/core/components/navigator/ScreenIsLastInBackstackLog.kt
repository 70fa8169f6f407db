/*
 * Lazily builds the navigateInternal log line noting that the destination is the last backstack
 * entry.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class ScreenIsLastInBackstackLog(
    private val destination: NavigationDestination
) : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String =
        "navigateInternal: destination=$destination; -> screen is last in backstack"
}
