/*
 * Supplies a fixed log line and ignores the formatter it is given.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

private data object CheckAutoRevengeLogMessage : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String = "playing auto revenge"
}
