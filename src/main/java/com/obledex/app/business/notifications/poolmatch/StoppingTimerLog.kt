/*
 * Fixed debug text for the point where the timeout timer is stopped; the formatter argument is
 * ignored.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.logging.LogFormatter

internal object StoppingTimerLog : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String = "updateTimeout: stopping timer"
}
