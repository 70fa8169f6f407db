package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.logging.LogFormatter

/** Emitted when no background colour is set for a game package. */
internal class NoBackgroundColorLog(gameId: String) : ((LogFormatter) -> String) {
    private val gameId = gameId

    override fun invoke(formatter: LogFormatter): String {
        // Produces "game package <gameId> has no background color set!" with single spaces between
        // words.
        return ("game package" + " " + gameId + " " + "has" + " " + "no" + " " + "background" + " " + "color" + " " + "set" + "!")
    }
}
