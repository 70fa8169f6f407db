/*
 * Builds the playRevenge(6) log line without reading the formatter. With gameId g1, matchId m7 and
 * round 1, it includes "gameId=g1, match=m7:1".
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

internal class PlayRevengeLog6(
    private val gameId: String,
    private val matchId: String,
    private val round: Int
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String =
        "playRevenge(6): gameId=$gameId, match=$matchId:$round"
}
