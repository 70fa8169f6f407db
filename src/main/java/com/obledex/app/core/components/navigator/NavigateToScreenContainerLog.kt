/*
 * Lazily builds the navigateInternal log line saying the screen container is navigated to before
 * the destination.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class NavigateToScreenContainerLog(
    private val destination: NavigationDestination
) : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String =
        "navigateInternal: destination=$destination; -> navigating to screen container first"
}
