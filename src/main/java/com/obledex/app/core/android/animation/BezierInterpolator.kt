package com.obledex.app.core.android.animation

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/**
 * A cubic Bézier easing curve from (0, 0) to (1, 1) with control points (x1, y1) and (x2, y2).
 */
class BezierInterpolator(
    x1: Float,
    y1: Float,
    x2: Float,
    y2: Float,
) : Interpolator by PathInterpolator(x1, y1, x2, y2) {

    companion object {
        val EASE_IN_EASE_OUT = BezierInterpolator(0.42f, 0f, 0.58f, 1f)
    }
}
