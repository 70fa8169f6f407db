/*
 * Builds the drag-stop log line, carrying the scroll offset captured at construction.
 */
package com.obledex.app.game.manualcard.view

import com.obledex.app.core.logging.LogFormatter

private class ScrollingWebViewDragStoppedMessage(private val scrollY: Int) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String = "onDragStopped: scrollY=$scrollY"
}
