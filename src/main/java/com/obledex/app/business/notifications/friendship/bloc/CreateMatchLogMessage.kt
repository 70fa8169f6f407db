/*
 * Captures a game and two invitation ids and renders them as the createMatch log line on demand.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.logging.LogFormatter

/**
 * As a (LogFormatter) -> String function, an instance can go where a lambda is expected; the text
 * is built only when invoked.
 */
class CreateMatchLogMessage(
    val gamePackage: GamePackage,
    val invitationWildcardId: String,
    val invitationMatchOfferId: String,
) : (LogFormatter) -> String {
    /**
     * Log line, e.g. ids g1, w2, m3 give "createMatch: gameId=g1; wildcardId=w2; matchOfferId=m3".
     */
    override fun invoke(debug: LogFormatter): String =
        "createMatch: " +
                "gameId=${gamePackage.id}; " +
                "wildcardId=$invitationWildcardId; " +
                "matchOfferId=$invitationMatchOfferId"
}
