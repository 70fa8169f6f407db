/*
 * Builds a log message from the given match's string form; the formatter argument is not used.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.logging.LogFormatter

internal class PrepareResultsMatchLog(private val result: Match) : (LogFormatter) -> Any {
    override fun invoke(p1: LogFormatter): Any = "prepareResults: $result"
}
