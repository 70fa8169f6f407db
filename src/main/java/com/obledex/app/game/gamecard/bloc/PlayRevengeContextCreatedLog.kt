/*
 * Builds one log line from a game id, a match id and a round when invoked, and never uses the
 * formatter it is given.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

/**
 * Tagged "playRevenge(2)", the same tag PlayRevengeNoContextLog uses.
 */
internal class PlayRevengeContextCreatedLog(
    private val gameId: String,
    private val matchId: String,
    private val round: Int
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String =
        "playRevenge(2): gameId=$gameId, match=$matchId:$round"
}
