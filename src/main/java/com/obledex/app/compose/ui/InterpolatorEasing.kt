/*
 * Adapts an Android Interpolator to Compose Easing by passing each animation fraction to
 * getInterpolation.
 */
package com.obledex.app.compose.ui

import android.view.animation.Interpolator
import androidx.compose.animation.core.Easing

class InterpolatorEasing(private val interpolator: Interpolator) : Easing {
    override fun transform(fraction: Float): Float {
        return interpolator.getInterpolation(fraction)
    }
}
