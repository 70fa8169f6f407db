/*
 * Formats the playRevenge(1) log line from the game id, match id and round, joining match and
 * round with a colon. The formatter is not read.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

internal class PlayRevengeStartLog(
    private val gameId: String,
    private val matchId: String,
    private val round: Int
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String =
        "playRevenge(1): gameId=$gameId, match=$matchId:$round"
}
