/*
 * Lazily built log message describing a GoBack event by its id and inclusive flag.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class GoBackLog(private val event: NavigatorEvent) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        // The event must be a GoBack or the cast throws; the cast smart-casts event, so inclusive
        // is read directly.
        return "GoBack: id=${(event as NavigatorEvent.GoBack).id}, inclusive=${event.inclusive}"
    }

}
