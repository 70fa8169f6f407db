/*
 * Formats a log line carrying only the thrown error's message.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.logging.LogFormatter

internal fun GamesBlocErrorLogger(error: Throwable): LogFormatter.() -> String = {
    "onError: ${error.message}"
}
