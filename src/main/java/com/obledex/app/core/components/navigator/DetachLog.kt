/*
 * Log message object that yields the fixed text "detach" when invoked.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal object DetachLog : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "detach"
    }
}
