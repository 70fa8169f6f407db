/*
 * Builds the log line for a change in pool matches, listing the matches and two sets of dismissed
 * keys.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.logging.LogFormatter

private class PoolMatchesChangedLogMessage(
    private val poolMatches: List<PlayablePoolMatch>,
    private val currentState: PoolMatchNotificationsState,
    private val dismissed: Set<String>,
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter) = (
            "onPoolMatchesChanged: ${poolMatches.joinToString()} " +
            "(dismissed=${currentState.dismissed.joinToString()} -> ${dismissed.joinToString()})"
            )
}
