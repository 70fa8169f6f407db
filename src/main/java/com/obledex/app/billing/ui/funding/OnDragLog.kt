/*
 * Formats one debug line for a drag step: the raw delta, the offset available before and after,
 * and the requested versus actual consumption.
 */
package com.obledex.app.billing.ui.funding

import androidx.compose.ui.geometry.Offset
import com.obledex.app.core.logging.LogFormatter

internal class OnDragLog(
    private val delta: Float,
    private val availableBefore: Offset,
    private val consume: Float,
    private val consumed: Offset,
    private val availableAfter: Offset
) : (LogFormatter) -> String {
    /**
     * The formatter is ignored; the text comes only from constructor values.
     */
    override fun invoke(debug: LogFormatter): String {
        return "OnDrag: delta=$delta -> available2=$availableBefore; consume=$consume; consumed=$consumed; available=$availableAfter"
    }
}
