/*
 * Draws one drawable inside the view's padding, scaled and placed by a matrix that the current
 * crop type computes. A dirty flag is set whenever the image, crop type or view size changes, so
 * the matrix is only recomputed in onDraw when needed.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.obledex.app.core.drawable.CropType

class ExtendedImageView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

	var image: Drawable? = null
		set(value) {
			if (field === value) {
				return
			}

			// Bounds are set to the intrinsic size so the matrix alone does all the scaling.
			// Setting the image to null skips this and draws nothing.
			value?.let {
				it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
				updateMatrix = true
			}
			field = value

			invalidate()
		}

	private var updateMatrix = true
	private val imageMatrix = Matrix()

	var cropType: CropType = CropType.TOP_CENTER
		set(value) {
			if (field == value) {
				return
			}
			field = value

			updateMatrix = true
			invalidate()
		}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		updateMatrix = true
		invalidate()
	}

	override fun onDraw(canvas: Canvas) {
		val image = image ?: return

		if (updateMatrix) {
			updateMatrix = false
			cropType.computeMatrix(
				image.intrinsicWidth,
				image.intrinsicHeight,
				width - paddingLeft - paddingRight,
				height - paddingBottom - paddingTop,
				imageMatrix
			)
		}

		// The padding translation is applied before the matrix, so the crop works in content-area
		// coordinates. Restoring in finally keeps the canvas balanced even if draw throws.
		val save = canvas.save()
		canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
		canvas.concat(imageMatrix)
		try {
			image.draw(canvas)
		} finally {
			canvas.restoreToCount(save)
		}
	}
}
