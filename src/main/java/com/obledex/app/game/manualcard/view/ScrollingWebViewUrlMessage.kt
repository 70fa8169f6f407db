/*
 * Builds a log line naming the URL captured at construction, without using the formatter.
 */
package com.obledex.app.game.manualcard.view

import com.obledex.app.core.logging.LogFormatter

private class ScrollingWebViewUrlMessage(private val url: String) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String = "url: $url"
}
