/*
 * Lazily built log message printing the screen carried by a ScreenShown event, which the cast
 * requires.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class ScreenShownLog(private val event: NavigatorEvent) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "onScreenShown: screen=${(event as NavigatorEvent.ScreenShown).screen}"
    }
}
