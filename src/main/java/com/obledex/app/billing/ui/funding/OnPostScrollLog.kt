/*
 * Formats a debug line for the post-scroll stage, giving consumed and still-available offsets; the
 * formatter argument goes unused.
 */
package com.obledex.app.billing.ui.funding

import androidx.compose.ui.geometry.Offset
import com.obledex.app.core.logging.LogFormatter

internal class OnPostScrollLog(
    private val consumed: Offset,
    private val available: Offset,
) : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String {
        return "onPostScroll: consumed=$consumed; available=$available"
    }
}
