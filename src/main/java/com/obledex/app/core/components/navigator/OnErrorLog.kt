/*
 * Log message object that yields the fixed text "error occured" when invoked.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal object OnErrorLog : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String {
        return "error occured"
    }
}
