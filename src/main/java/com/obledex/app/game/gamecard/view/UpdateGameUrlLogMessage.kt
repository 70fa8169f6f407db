/*
 * Formats the card index and game URL for logging; the formatter is unused.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.logging.LogFormatter

internal class UpdateGameUrlLogMessage(
    private val cardIndex: Int,
    private val gameUrl: String?
) : (LogFormatter) -> String {
    /**
     * A null URL prints as text, e.g. "updateGameUrl(2): null".
     */
    override fun invoke(debug: LogFormatter): String = "updateGameUrl($cardIndex): $gameUrl"
}
