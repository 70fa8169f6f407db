/*
 * Log message object that yields fixed navigateUp text when invoked.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal object NavigateUpWarnLog : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "navigateUp: currentScreen not screen"
    }
}
