/*
 * Log message callback that ignores the formatter it receives and always returns the fixed text
 * onPause.
 */
package com.obledex.app.ui.main

import com.obledex.app.core.logging.LogFormatter

internal object OnPauseFormatter : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "onPause"
    }
}
