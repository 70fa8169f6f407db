/*
 * Draws a filled circle of one color, centered in its bounds with a diameter equal to the smaller
 * of width and height. Any color filter applied to the painter is stored and used when drawing.
 */
package com.obledex.app.compose.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

internal class CirclePainter(
    private val color: Color,
) : Painter() {
    private var colorFilter: ColorFilter? = null

    override val intrinsicSize = Size.Unspecified

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        this.colorFilter = colorFilter
        return true
    }

    override fun DrawScope.onDraw() {
        drawCircle(color, colorFilter = colorFilter)
    }
}
