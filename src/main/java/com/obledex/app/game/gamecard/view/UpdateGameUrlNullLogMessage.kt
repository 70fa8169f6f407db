/*
 * Formats the game-URL log line for a card index, always ending in "null".
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.logging.LogFormatter

internal class UpdateGameUrlNullLogMessage(
    private val cardIndex: Int
) : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String = "updateGameUrl($cardIndex): null"
}
