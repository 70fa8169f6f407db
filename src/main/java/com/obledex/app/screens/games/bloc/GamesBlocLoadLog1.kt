/*
 * Supplies the fixed log message "load.1" and ignores the formatter it receives.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.logging.LogFormatter

private object GamesBlocLoadLog1 : (LogFormatter) -> String {
    override fun invoke(p1: LogFormatter): String = "load.1"
}
