/*
 * Log message builder that always yields the fixed text observeMatch.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

object ObserveMatchLogFormatter : (LogFormatter) -> String {

  override fun invoke(formatter: LogFormatter): String = "observeMatch"
}
