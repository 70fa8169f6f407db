/*
 * Formats the addNavigator log line, which shows the navigator's host through its toString.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class NavigatorHostLogMessage(private val navigator: Navigator) : (LogFormatter) -> String {
    override fun invoke(it: LogFormatter): String = String.format(
        "addNavigator: host=%s",
        navigator.host
    )
}
