/*
 * Builds an outline for a rectangle whose left and right sides bow inward. Each side is a cubic
 * curve from corner to corner, with its control points pushed in by a third of backgroundRadius at
 * one third and two thirds of the height. For example, 15.dp at density 2 pushes them in by 10px.
 */
package com.obledex.app.compose.ui.effects

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

internal class WLTBackgroundShape(
	val backgroundRadius: Dp = 15.dp,
) : Shape {

	override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
		val borderWidth = size.width
		val borderImpact = with(density) { backgroundRadius.toPx() } / 3f
		val borderHeight = size.height
		val middleHeight = borderHeight / 3f

		val path = Path()
		path.moveTo(0f, 0f)
		path.lineTo(borderWidth, 0f)
		path.cubicTo(borderWidth - borderImpact, middleHeight, borderWidth - borderImpact, middleHeight * 2f, borderWidth, borderHeight)
		path.lineTo(0f, borderHeight)
		path.cubicTo(borderImpact, middleHeight * 2f, borderImpact, middleHeight, 0f, 0f)
		path.close()

		return Outline.Generic(path)
	}
}
