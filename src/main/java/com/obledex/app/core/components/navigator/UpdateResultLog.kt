/*
 * Lazily builds the updateResultIfNeeded log line, naming the screen whose result is set to
 * Nothing.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class UpdateResultLog(
    private val screen: Screen
) : (LogFormatter) -> String {

    override fun invoke(logFormatter: LogFormatter): String =
        "updateResultIfNeeded: screen=${screen.name} -> setting result to Nothing"
}
