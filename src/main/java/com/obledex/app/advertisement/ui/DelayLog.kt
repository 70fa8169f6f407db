/*
 * Formats showAdBreakDialog debug text with the delay captured at construction, so 500 gives
 * "(delay=500)".
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal class DelayLog(
    private val delay: Long,
) : Lambda<String>(1), (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "showAdBreakDialog (delay=$delay)"
}
