/*
 * Lazily logs a return to a host, but unlike GoingBackToHostLog it names the rootHost of the given
 * last screen's destination, not the target's.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class GoingBackToLastHostLog(
    private val destination: NavigationDestination,
    private val last: Screen
) : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String =
        "navigateInternal: destination=$destination; -> going back to host ${last.destination.rootHost}"
}
