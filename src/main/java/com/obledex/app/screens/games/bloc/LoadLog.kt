/*
 * Builds a deferred log message that reports the user, the locked lane, the pool matches and the
 * elapsed load time.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.LogFormatter
import com.obledex.app.core.utils.EloClock
import com.obledex.app.screens.games.model.LockedLaneTaskType
import com.obledex.app.screens.games.model.PoolMatchItem

private fun loadLog(
    actorUser: User,
    lockedLane: LockedLaneTaskType<*>?,
    poolMatches: List<PoolMatchItem>?,
    t1: Long,
): (LogFormatter) -> String = {
    buildString {
        append("load: ")
        append(actorUser)
        append(", lockedLane=")
        append(lockedLane)
        append("; poolMatches=")
        // A null list prints as "null" rather than as an empty list.
        append(poolMatches?.joinToString { it.toString() })
        append("; duration=")
        // This is measured when the message is built rather than when loadLog is called, so a late
        // log call reports a longer time.
        append(EloClock.currentTimeMillis() - t1)
        append(" msecs")
    }
}
