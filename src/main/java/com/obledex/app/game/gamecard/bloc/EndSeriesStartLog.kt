/*
 * Returns the constant log text "endSeries.1" and ignores the formatter.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

internal object EndSeriesStartLog : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String = "endSeries.1"
}
