/*
 * Gives a pill-shaped outline: a rounded rectangle filling the bounds, with both corner radii set
 * to half the height.
 */
package com.obledex.app.compose.ui

import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

public object TitleShape : Shape {
    /**
     * For example, a 120 by 40 box gets radius 20, so both short ends become full semicircles.
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        Outline.Rounded(
            RoundRect(
                left = 0f,
                top = 0f,
                right = size.width,
                bottom = size.height,
                radiusX = size.height * 0.5f,
                radiusY = size.height * 0.5f
            )
        )
}
