/*
 * A stateless singleton that always yields the fixed message onError and ignores the formatter.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal object OnErrorLog : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String = "onError"
}
