/*
 * Log message object that yields the fixed text "attach" when invoked.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal object AttachLog : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "attach"
    }

}
