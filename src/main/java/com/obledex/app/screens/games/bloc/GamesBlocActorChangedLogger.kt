/*
 * Formats a log line naming the new actor and whether it has unlocked all lanes.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.LogFormatter

internal fun GamesBlocActorChangedLogger(actorUser: User): LogFormatter.() -> String = {
    "onActorChanged: $actorUser (unlockedAllLanes=${actorUser.unlockedAllLanes})"
}
