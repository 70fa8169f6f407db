/*
 * Lazily built log message naming, by its name, a screen that could not be disposed.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class DisposeScreenErrorLog(private val screen: Screen) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "unable to dispose screen ${screen.name}"
    }
}
