/*
 * Builds the log message for a newly received next match from that match's string form.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.logging.LogFormatter

internal class PrepareResultsNextMatchLog(private val nextMatch: Match) : (LogFormatter) -> Any {
    override fun invoke(p1: LogFormatter): Any = "received next match: $nextMatch"
}
