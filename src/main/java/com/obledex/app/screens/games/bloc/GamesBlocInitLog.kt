/*
 * Supplies the fixed log message "init" and ignores the formatter it receives.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.logging.LogFormatter

private object GamesBlocInitLog : (LogFormatter) -> String {
    override fun invoke(p1: LogFormatter): String = "init"
}
