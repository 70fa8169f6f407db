/*
 * Log message lambda giving a fixed text about collecting pool matches.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.logging.LogFormatter

internal object PollMatchesLog : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String = "collecting pool matches"
}
