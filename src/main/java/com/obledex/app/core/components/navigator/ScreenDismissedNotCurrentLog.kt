package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

/**
 * The event must be a ScreenDismissed or the cast throws; the text marks the dismissed screen as
 * not the current one.
 */
internal class ScreenDismissedNotCurrentLog(private val event: NavigatorEvent) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "onScreenDismissed: screen=${(event as NavigatorEvent.ScreenDismissed).screen} -> not current screen"
    }
}
