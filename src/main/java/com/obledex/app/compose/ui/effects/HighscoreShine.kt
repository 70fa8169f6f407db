/*
 * Draws a bitmap shine that turns a full circle every 30 seconds, scaled to cover its region and
 * clipped to the box. An infinite transition drives the angle, and a custom Painter reads that
 * angle while it draws. The painter is remembered per aspectRatio and colorFilter, so each frame
 * rotates the image without building a new painter. The Box paints it with sizeToIntrinsics off,
 * because the painter reports no intrinsic size.
 */
package com.obledex.app.compose.ui.effects

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import com.obledex.app.ui.compose.R

@Composable
fun HighscoreShine(
	modifier: Modifier,
	aspectRatio: Float = 2f,
	colorFilter: ColorFilter? = null,
) {
	val resources = LocalContext.current.resources
	// The bitmap is kept across recompositions. This remember has no key, so new resources do not
	// reload it.
	val drawable = remember { ImageBitmap.imageResource(resources, R.drawable.results_header_shine) }

	val infiniteTransition = rememberInfiniteTransition()

	val imageRotation by infiniteTransition.animateFloat(
		initialValue = 0f,
		targetValue = 360f,
		animationSpec = infiniteRepeatable(
			animation = tween(
				durationMillis = 30000,
				easing = LinearEasing,
			),
			repeatMode = RepeatMode.Restart,
		),
	)

	// Keyed on aspectRatio and colorFilter, so the painter is rebuilt when either changes.
	// imageRotation is read on every draw.
	val painter = remember(aspectRatio, colorFilter) {
		object : Painter() {
			override val intrinsicSize: Size
				get() = Size.Unspecified

			override fun DrawScope.onDraw() {
				val imageWidth = drawable.width
				val imageHeight = drawable.height

				val boxWidth = size.width
				// The fitting region is aspectRatio times the box height, so the image centre
				// lands at that height divided by 2. With the default 2 this is the box's bottom
				// edge, and only the upper half of the shine shows.
				val boxHeight = size.height * aspectRatio

				// The larger scale factor is taken so the image covers the region. For example, a
				// 100x100 image in a 300x100 region compares 10000 with 30000 and scales by
				// 300/100 = 3.
				val drawingScale = if (imageWidth * boxHeight > boxWidth * imageHeight)
					boxHeight / imageHeight
				else
					boxWidth / imageWidth

				val image = drawable
				val lightColorFilter = colorFilter
				val previousSize = drawContext.size

				// Save and restore bracket the clip and transforms so they do not leak into later
				// drawing, even if drawImage throws.
				drawContext.canvas.save()

				try {
					with(drawContext.transform) {
						clipRect()
						// The translation centres the image on the region. Scaling and rotation
						// then both pivot on the image's own centre.
						translate(
							left = (boxWidth - imageWidth) / 2f,
							top = (boxHeight - imageHeight) / 2f,
						)
						scale(
							scaleX = drawingScale,
							scaleY = drawingScale,
							pivot = Offset(
								x = imageWidth * 0.5f,
								y = imageHeight * 0.5f,
							),
						)

						rotate(
							degrees = imageRotation,
							pivot = Offset(
								x = imageWidth * 0.5f,
								y = imageHeight * 0.5f,
							),
						)
					}

					drawImage(
						image = image,
						colorFilter = lightColorFilter,
					)

				} finally {
					drawContext.canvas.restore()
					drawContext.size = previousSize
				}
			}
		}
	}

	Box(modifier = modifier.paint(painter = painter, sizeToIntrinsics = false))
}
