/*
 * Supplies the constant dispose log message and does not use the formatter argument.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

internal object DisposeLogMessage : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String {
        return "dispose"
    }
}
