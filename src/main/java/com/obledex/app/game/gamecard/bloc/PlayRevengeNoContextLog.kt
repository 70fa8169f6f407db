package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

/**
 * Same "playRevenge(2)" text as PlayRevengeContextCreatedLog, plus a suffix saying match context
 * creation failed.
 */
internal class PlayRevengeNoContextLog(
    private val gameId: String,
    private val matchId: String,
    private val round: Int
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String =
        "playRevenge(2): gameId=$gameId, match=$matchId:$round" +
            " -> unable to create match context"
}
