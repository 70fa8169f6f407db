/*
 * Formats a debug line with the actor-active flag and every player; the formatter argument is
 * unused.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.logging.LogFormatter
import com.obledex.app.game.gamecard.model.GameCardPlayer

internal class PlayersLogMessage(
    private val isActorActive: Boolean,
    private val players: List<GameCardPlayer>
) : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String {
        // joinToString's default ", " separator gives, for two players, "onPlayers:
        // isActorActive=true a, b".
        val playersString = players.joinToString()
        return "onPlayers: isActorActive=$isActorActive $playersString"
    }
}
