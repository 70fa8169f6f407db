/*
 * Manages left and right overscroll glow effects for a view that draws them itself. While dragging
 * past an edge, pullGlows feeds the effect. Scrolling back calls considerReleasingGlowsOnScroll, a
 * fling into an edge calls absorbGlows, and the end of a gesture calls releaseGlows. The view's
 * draw pass then calls draw, which rotates the canvas so each effect renders along its side.
 * Effects are created lazily, sized from the view's measured size, and invalidateGlows drops them
 * so they are recreated. Only horizontal edges get effects; vertical values only trigger
 * invalidation.
 */
package com.obledex.app.core.android.widget

import android.graphics.Canvas
import android.view.View
import android.widget.EdgeEffect
import androidx.annotation.IntDef
import androidx.core.view.ViewCompat
import androidx.core.widget.EdgeEffectCompat

class Glow(private val view: View) {

	class EdgeEffectFactory {

		@IntDef(EdgeEffectFactory.DIRECTION_LEFT, EdgeEffectFactory.DIRECTION_TOP, EdgeEffectFactory.DIRECTION_RIGHT, EdgeEffectFactory.DIRECTION_BOTTOM)
		@Retention(AnnotationRetention.SOURCE)
		annotation class EdgeDirection

		internal fun createEdgeEffect(view: View, @EdgeDirection direction: Int) = EdgeEffect(view.context)

		companion object {

			const val DIRECTION_LEFT = 0
			const val DIRECTION_TOP = 1
			const val DIRECTION_RIGHT = 2
			const val DIRECTION_BOTTOM = 3
		}
	}

	var leftGlow: EdgeEffect? = null
	var rightGlow: EdgeEffect? = null

	private val edgeEffectFactory = EdgeEffectFactory()

	fun pullGlows(x: Float, overscrollX: Float, y: Float, overscrollY: Float) {
		if (overscrollX < 0) {
			ensureLeftGlow()
			// Pull distance is the overscroll as a fraction of the width, e.g. overscrollX -50 on
			// a 500 px view pulls by 0.1. The displacement is measured from the bottom because the
			// left glow is drawn rotated 270 degrees.
			EdgeEffectCompat.onPull(leftGlow!!, -overscrollX / view.width, 1 - y / view.height)
		} else if (overscrollX > 0) {
			ensureRightGlow()
			EdgeEffectCompat.onPull(rightGlow!!, overscrollX / view.width, y / view.height)
		}

		if (overscrollX != 0f || overscrollY != 0f) {
			ViewCompat.postInvalidateOnAnimation(view)
		}
	}

	fun ensureLeftGlow(clipToPadding: Boolean = false) {
		if (this.leftGlow != null) {
			return
		}

		val leftGlow = edgeEffectFactory.createEdgeEffect(view, EdgeEffectFactory.DIRECTION_LEFT)
		if (clipToPadding) {
			// Width and height are swapped because the effect is drawn rotated onto a vertical
			// edge, so its width runs along the view's height.
			leftGlow.setSize(view.measuredHeight - view.paddingTop - view.paddingBottom, view.measuredWidth - view.paddingLeft - view.paddingRight)
		} else {
			leftGlow.setSize(view.measuredHeight, view.measuredWidth)
		}

		this.leftGlow = leftGlow
	}

	fun ensureRightGlow(clipToPadding: Boolean = false) {
		if (this.rightGlow != null) {
			return
		}

		val rightGlow = edgeEffectFactory.createEdgeEffect(view, EdgeEffectFactory.DIRECTION_RIGHT)
		if (clipToPadding) {
			rightGlow.setSize(view.measuredHeight - view.paddingTop - view.paddingBottom, view.measuredWidth - view.paddingLeft - view.paddingRight)
		} else {
			rightGlow.setSize(view.measuredHeight, view.measuredWidth)
		}

		this.rightGlow = rightGlow
	}

	fun considerReleasingGlowsOnScroll(dx: Int, dy: Int) {
		var needsInvalidate = false

		val leftGlow = leftGlow
		// Scrolling right (dx > 0) moves away from the left edge, so a glowing left effect is
		// released; the right effect is the mirror case.
		if (leftGlow != null && !leftGlow.isFinished && dx > 0) {
			leftGlow.onRelease()
			needsInvalidate = leftGlow.isFinished
		}

		val rightGlow = rightGlow
		if (rightGlow != null && !rightGlow.isFinished && dx < 0) {
			rightGlow.onRelease()
			needsInvalidate = needsInvalidate or rightGlow.isFinished
		}

		if (needsInvalidate) {
			ViewCompat.postInvalidateOnAnimation(view)
		}
	}

	fun absorbGlows(velocityX: Int, velocityY: Int) {
		// Negative velocity means a fling into the left edge. Only an idle effect absorbs it, so a
		// glow already showing is not restarted. Nothing is created here, so only effects made by
		// an earlier pull react.
		if (velocityX < 0) {
			if (leftGlow != null) {
				val leftGlow = leftGlow!!
				if (leftGlow.isFinished) {
					leftGlow.onAbsorb(-velocityX)
				}
			}

		} else if (velocityX > 0) {
			if (rightGlow != null) {
				val rightGlow = rightGlow!!
				if (rightGlow.isFinished) {
					rightGlow.onAbsorb(velocityX)
				}
			}
		}

		if (velocityX != 0 || velocityY != 0) {
			ViewCompat.postInvalidateOnAnimation(view)
		}
	}

	fun releaseGlows() {
		var needsInvalidate = false

		if (leftGlow != null) {
			val leftGlow = leftGlow!!
			leftGlow.onRelease()
			needsInvalidate = leftGlow.isFinished
			this.leftGlow = null
		}

		if (rightGlow != null) {
			val rightGlow = rightGlow!!
			rightGlow.onRelease()
			needsInvalidate = needsInvalidate or rightGlow.isFinished
			this.rightGlow = null
		}

		if (needsInvalidate) {
			ViewCompat.postInvalidateOnAnimation(view)
		}
	}

	fun invalidateGlows() {
		leftGlow = null
		rightGlow = null
	}

	fun draw(c: Canvas, clipToPadding: Boolean = false) {
		var needsInvalidate = false
		if (leftGlow != null && !leftGlow!!.isFinished) {
			val restoreCount = c.save()
			val paddingBottom = if (clipToPadding) view.paddingBottom else 0
			// Rotating 270 degrees and shifting by minus the height lays the effect along the left
			// side, running bottom to top. When clipped, it is moved by the bottom padding.
			c.rotate(270f)
			c.translate((-view.height + paddingBottom).toFloat(), 0f)

			needsInvalidate = needsInvalidate or leftGlow!!.draw(c)

			c.restoreToCount(restoreCount)
		}

		if (rightGlow != null && !rightGlow!!.isFinished) {
			val restoreCount = c.save()
			val width = view.width
			val paddingTop = if (clipToPadding) view.paddingTop else 0
			// Rotating 90 degrees and shifting by minus the width lays the effect along the right
			// side, running top to bottom and starting below the top padding when clipped.
			c.rotate(90f)
			c.translate((-paddingTop).toFloat(), (-width).toFloat())

			needsInvalidate = needsInvalidate or rightGlow!!.draw(c)

			c.restoreToCount(restoreCount)
		}

		// EdgeEffect.draw returns true while it is still animating, so another frame is requested
		// until both effects finish.
		if (needsInvalidate) {
			ViewCompat.postInvalidateOnAnimation(view)
		}
	}

}
