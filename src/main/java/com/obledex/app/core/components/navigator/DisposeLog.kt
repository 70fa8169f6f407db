/*
 * Log message object that yields the fixed text "dispose" when invoked.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal object DisposeLog : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "dispose"
    }
}
