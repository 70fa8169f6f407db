/*
 * Lazily built log message for a goBackTo whose destination id is not found in the backstack.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class GoBackToMissingLog(private val id: NavigationDestination.Id) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "goBackTo: destination=$id not in backstack"
    }
}
