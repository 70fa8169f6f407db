/*
 * Holds a scroll position and three drag offsets captured at construction, and turns them into a
 * single drag debug line whenever it is invoked.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.ui.geometry.Offset
import com.obledex.app.core.logging.LogFormatter

private class DragStateDebugLog(
    private val scrollY: Int, private val available1: Offset, private val available2: Offset,
    private val available3: Offset,
) : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String {
        return "onDrag: scrollY=$scrollY; available1=$available1; available2=$available2; available=$available3"
    }
}
