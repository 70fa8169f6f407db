/*
 * Formats the log line for a go-back request with the destination's screen name and the inclusive
 * flag printed as true or false.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class GoBackLogMessage(
    private val destination: NavigationDestination,
    private val inclusive: Boolean
) : (LogFormatter) -> String {
    override fun invoke(it: LogFormatter): String = String.format(
        "goBackInternal: screen=%s, inclusive=%b",
        destination.screenName,
        inclusive
    )
}
