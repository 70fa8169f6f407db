/*
 * Supplies the fixed log message "load.3 (fresh)" and ignores the formatter.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.logging.LogFormatter

private object GamesBlocLoadLog3Fresh : (LogFormatter) -> String {
    override fun invoke(p1: LogFormatter): String = "load.3 (fresh)"
}
