/*
 * Formats a debug line for the post-fling stage, giving consumed and still-available velocity; the
 * formatter argument goes unused.
 */
package com.obledex.app.billing.ui.funding

import androidx.compose.ui.unit.Velocity
import com.obledex.app.core.logging.LogFormatter

internal class OnPostFlingLog(
    private val consumed: Velocity,
    private val available: Velocity,
) : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String {
        return "onPostFling: consumed=$consumed; available=$available"
    }
}
