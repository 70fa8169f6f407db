/*
 * Draws a progress outline on top of a button's background shape. onDraw lets the button draw
 * first, then reads the bounds of the background, using the inner drawable for an InsetDrawable.
 * For square bounds it strokes a clockwise arc from the top; any other shape gets a full rounded
 * outline.
 */
package com.obledex.app.screens.games.view.lanes

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.InsetDrawable
import com.obledex.app.core.android.widget.DefaultButton

class ProgressIconButton(context: Context) : DefaultButton(context) {
	/**
	 * Fraction of a full turn for the square arc. Nothing here calls invalidate, so new values
	 * show only on the next draw.
	 */
	var progress: Float = 0f
	var strokeColor = 0
	var strokeWidth = 0f

	private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.style = Paint.Style.STROKE }
	private val backgroundBounds = Rect()
	private val path = Path()

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		// Nothing is drawn when there is no stroke width, a fully transparent colour, no progress
		// or no background.
		if (strokeWidth <= 0f)
			return
		if (strokeColor == 0)
			return
		if (progress <= 0f)
			return

		(background ?: return)
			.let {
				when (it) {
					is InsetDrawable -> it.drawable?.copyBounds(backgroundBounds) ?: it.copyBounds(backgroundBounds)
					else -> it.copyBounds(backgroundBounds)
				}
			}

		paint.color = strokeColor
		paint.strokeWidth = strokeWidth

		// A stroke is centred on its path, so insetting by half its width keeps it inside the
		// bounds. For example, width 4 on bounds 0..100 draws at 2..98.
		val adjustment = strokeWidth * 0.5f
		// For square bounds, 270° is the top, so progress 0.25 sweeps 90° clockwise to the right
		// side; a progress of 1 or more closes the ring.
		if (backgroundBounds.width() == backgroundBounds.height()) {
			canvas.drawArc(
				/* left = */ backgroundBounds.left.toFloat() + adjustment,
				/* top = */ backgroundBounds.top.toFloat() + adjustment,
				/* right = */ backgroundBounds.right.toFloat() - adjustment,
				/* bottom = */ backgroundBounds.bottom.toFloat() - adjustment,
				/* startAngle = */ 270f,
				/* sweepAngle = */ 360f * progress,
				/* useCenter = */ false,
				/* paint = */ paint
			)
		} else {
			// Other shapes get the whole pill outline whatever the progress. The radius is half
			// the un-inset height, so bounds 40px tall give 20.
			val radius = backgroundBounds.height() * 0.5f
			path.reset()
			path.addRoundRect(
				/* left = */ backgroundBounds.left.toFloat() + adjustment,
				/* top = */ backgroundBounds.top.toFloat() + adjustment,
				/* right = */ backgroundBounds.right.toFloat() - adjustment,
				/* bottom = */ backgroundBounds.bottom.toFloat() - adjustment,
				/* rx = */ radius,
				/* ry = */ radius,
				/* dir = */ Path.Direction.CCW
			)
			canvas.drawPath(path, paint)
		}
	}
}
