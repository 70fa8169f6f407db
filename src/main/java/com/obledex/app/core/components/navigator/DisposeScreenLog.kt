/*
 * Lazily built log message carrying the name of the screen being disposed.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class DisposeScreenLog(private val screen: Screen) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "disposeScreen: ${screen.name}"
    }
}
