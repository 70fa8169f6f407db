/*
 * Lazily built log message naming the screen of the destination targeted by goBackTo.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class GoBackToLog(private val destination: NavigationDestination?) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        // A null destination prints as "destination=null" through the safe call.
        return "goBackTo: destination=${destination?.screenName}"
    }
}
