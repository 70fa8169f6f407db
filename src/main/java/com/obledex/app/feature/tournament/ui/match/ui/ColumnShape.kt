/*
 * Outlines a shape that fills the whole bounds with corners rounded by half the width, giving a
 * pill-shaped vertical column.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal object ColumnShape : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {

        // The same radius on both axes makes each end a full semicircle when height is at least
        // width; for example, width 40 gives radius 20, so ends 20 tall.
        val radius = size.width * 0.5f

        return Outline.Rounded(
            RoundRect(
                left = 0f,
                top = 0f,
                right = size.width,
                bottom = size.height,
                radiusX = radius,
                radiusY = radius
            )
        )
    }
}
