/*
 * Formats a debug line for the pre-fling stage with only the available velocity; the formatter
 * argument goes unused.
 */
package com.obledex.app.billing.ui.funding

import androidx.compose.ui.unit.Velocity
import com.obledex.app.core.logging.LogFormatter

internal class OnPreFlingLog(
    private val available: Velocity,
) : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String {
        return "onPreFling: available=$available"
    }
}
