/*
 * Lazily builds the navigateInternal log line noting that the destination already sits in the
 * backstack.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class ScreenInBackstackLog(
    private val destination: NavigationDestination
) : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String =
        "navigateInternal: destination=$destination; -> screen is in backstack"
}
