/*
 * Acts as a function from a log formatter to a message naming the background URL whose download
 * failed.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.logging.LogFormatter

/** Emitted when a background image cannot be downloaded. */
internal class DownloadFailedLog(backgroundUrl: String) : ((LogFormatter) -> String) {
    private val backgroundUrl = backgroundUrl

    override fun invoke(formatter: LogFormatter): String {
        return ("unable" + " " + "to" + " " + "download" + " " + backgroundUrl)
    }
}
