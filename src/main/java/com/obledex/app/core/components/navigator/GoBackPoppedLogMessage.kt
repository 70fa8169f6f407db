/*
 * Formats a go-back log line for one screen: the destination's screen name, the inclusive flag,
 * the screen through its toString, and the popped result.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class GoBackPoppedLogMessage(
    private val destination: NavigationDestination,
    private val inclusive: Boolean,
    private val screen: Screen,
    private val popped: Boolean
) : (LogFormatter) -> String {
    override fun invoke(it: LogFormatter): String = String.format(
        "goBackInternal: screen=%s, inclusive=%b -> popping %s -> %b",
        destination.screenName,
        inclusive,
        screen,
        popped
    )
}
