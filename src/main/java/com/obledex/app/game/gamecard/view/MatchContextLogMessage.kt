/*
 * Builds a fixed log line for match-context changes, ignoring the formatter argument.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.logging.LogFormatter

internal object MatchContextLogMessage : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter) = "onMatchContextChanged"
}
