/*
 * Shares three reusable easings, two of them wrapping Android view interpolators.
 */
package com.obledex.app.compose.ui

import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

internal object Easings {

    val overshoot =
        OvershootEasing()

    /**
     * Starts slowly, then speeds up toward the end.
     */
    val curveEaseIn =
        InterpolatorEasing(AccelerateInterpolator())

    /**
     * Starts fast, then slows down toward the end.
     */
    val curveEaseOut =
        InterpolatorEasing(DecelerateInterpolator())
}
