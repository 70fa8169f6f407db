/*
 * Constant log line for when electNextPoolMatch finds no pool match.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.logging.LogFormatter

private object NoPoolMatchLogMessage : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter) = "electNextPoolMatch: no pool match found"
}
