/*
 * Supplies a fixed log message and ignores the formatter it is given.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

internal object CardStackLogMessage : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String {
        return "found screen card stack"
    }
}
