package com.obledex.app.compose.ui

import androidx.compose.animation.core.Easing

/**
 * Overshoot effect where the animation goes beyond the end value and then settles back.
 */
class OvershootEasing(private val tension: Float = 2f) : Easing {
    override fun transform(fraction: Float): Float {
        val t = fraction - 1f
        // Maps 0 to 0 and 1 to 1. With tension 2, fraction 0.8 gives 1.056.
        return t * t * ((tension + 1) * t + tension) + 1f
    }
}
