/*
 * Lazily builds a removeNavigator log line naming the navigator's host, which is read only when
 * the message is built.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class RemoveNavigatorLog(
    private val navigator: Navigator
) : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String = "removeNavigator: host=${navigator.host}"
}
