package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

/**
 * The event must be a ScreenShown or the cast throws; the text marks the shown screen as the
 * current one.
 */
internal class ScreenShownCurrentLog(private val event: NavigatorEvent) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "onScreenShow: screen=${(event as NavigatorEvent.ScreenShown).screen} -> is current screen"
    }
}
