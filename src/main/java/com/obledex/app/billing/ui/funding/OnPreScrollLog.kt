/*
 * Formats a debug line for the pre-scroll stage with only the available offset; the formatter
 * argument goes unused.
 */
package com.obledex.app.billing.ui.funding

import androidx.compose.ui.geometry.Offset
import com.obledex.app.core.logging.LogFormatter

internal class OnPreScrollLog(
    private val available: Offset,
) : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String {
        return "onPreScroll: available=$available"
    }
}
