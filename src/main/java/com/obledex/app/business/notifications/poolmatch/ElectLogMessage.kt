/*
 * Produces the log line naming the pool match chosen by electNextPoolMatch, shown through its
 * string form.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.logging.LogFormatter

private class ElectLogMessage(
    private val poolMatch: PlayablePoolMatch,
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter) = "electNextPoolMatch: $poolMatch"
}
