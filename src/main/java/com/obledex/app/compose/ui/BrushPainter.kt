/*
 * Fills its whole draw bounds with the given brush; having no intrinsic size, it takes the size of
 * whatever it is laid out in.
 */
package com.obledex.app.compose.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

internal class BrushPainter(private val brush: Brush) : Painter() {
    override val intrinsicSize = Size.Unspecified

    override fun DrawScope.onDraw() {
        drawRect(brush = brush)
    }
}
