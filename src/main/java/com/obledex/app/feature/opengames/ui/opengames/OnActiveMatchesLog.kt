/*
 * Builds a log line giving the size of the held match list, read when invoked; the formatter is
 * ignored.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.logging.LogFormatter

internal class OnActiveMatchesLog(private val activeMatches: List<MatchInput>) : (LogFormatter) -> String {
  override fun invoke(debug: LogFormatter): String {
    return "onActiveMatches: ${activeMatches.size} active matches"
  }
}
