/*
 * Supplies the fixed log message for a game bookmark update.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

internal object UpdateGameBookmarkLog : (LogFormatter) -> Any {
    override fun invoke(p1: LogFormatter): Any = "updateGameBookmark"
}
