/*
 * Paints a filled circle and, when borderWidth is positive, a stroked ring in borderColor over it,
 * both using any color filter applied to the painter. The unspecified intrinsic size lets the
 * circle fit whatever bounds it is drawn in.
 */
package com.obledex.app.compose.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter

internal class BorderedCirclePainter(
    private val color: Color,
    private val borderColor: Color,
    private val borderWidth: Float,
) : Painter() {
    private var colorFilter: ColorFilter? = null

    override val intrinsicSize = Size.Unspecified

    /**
     * Returning true tells Compose the filter is handled here; it is stored and passed to each
     * drawCircle.
     */
    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        this.colorFilter = colorFilter
        return true
    }

    override fun DrawScope.onDraw() {
        drawCircle(color, colorFilter = colorFilter)
        if (borderWidth > 0)
            drawCircle(borderColor, style = Stroke(width = borderWidth), colorFilter = colorFilter)
    }
}
