/*
 * Builds the log line for a revenge request from the four values given at construction; the
 * formatter argument is not used.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

internal class PlayRevengeInResultsLog(
    private val gameId: String,
    private val matchId: String,
    private val round: Int,
    private val challengeId: String,
) : (LogFormatter) -> Any {
    /**
     * Match id and round are joined by a colon, so match "m1" in round 3 prints as match=m1:3.
     */
    override fun invoke(p1: LogFormatter): Any = "playRevengeInResults: gameId=$gameId, match=$matchId:$round, challengeId=$challengeId"
}
