/*
 * Clips content to a horizontal slice of its bounds whose size follows progress. Normally the
 * slice runs from the left edge to width × progress; isInverse keeps the rest, so a normal and an
 * inverse pair cover the full width.
 */
package com.obledex.app.feature.shop.ui.common

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal class ProgressClipShape(
    private val progress: Float,
    private val isInverse: Boolean = false
) : Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // With width 200 and progress 0.25, the normal rect spans 0–50 and the inverse rect spans
        // 50–200. Layout direction is ignored, so the split is measured from the left even in
        // right-to-left layouts.
        val rect = if (isInverse) {
            Rect(
                left = size.width * progress,
                top = 0f,
                right = size.width,
                bottom = size.height
            )
        } else {
            Rect(
                left = 0f,
                top = 0f,
                right = size.width * progress,
                bottom = size.height
            )
        }
        return Outline.Rectangle(rect)
    }
}
