/*
 * Lazily built log message printing the screen carried by a ScreenDismissed event.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class ScreenDismissedLog(private val event: NavigatorEvent) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "onScreenDismissed: screen=${(event as NavigatorEvent.ScreenDismissed).screen}"
    }
}
