/*
 * Formats a go-back log line with the destination's screen name, the inclusive flag and the
 * resulting backstack as comma-separated screen names.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class GoBackBacktraceLogMessage(
    private val destination: NavigationDestination,
    private val inclusive: Boolean,
    private val screenBackstack: List<Screen>
) : (LogFormatter) -> String {
    /**
     * %b prints inclusive as true or false.
     */
    override fun invoke(it: LogFormatter): String = String.format(
        "goBackInternal: screen=%s, inclusive=%b -> backstack=%s",
        destination.screenName,
        inclusive,
        screenBackstack.joinToString(transform = BackstackScreenNameFormatter)
    )
}
