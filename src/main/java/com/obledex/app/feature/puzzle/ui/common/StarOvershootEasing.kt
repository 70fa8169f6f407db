/*
 * Wraps Android's OvershootInterpolator (tension 4) as a Compose Easing, so values pass their
 * target, then settle.
 */
package com.obledex.app.feature.puzzle.ui.common

import android.view.animation.OvershootInterpolator
import androidx.compose.animation.core.Easing

internal object StarOvershootEasing : Easing {
    private val interpolator = OvershootInterpolator(4.0f)

    override fun transform(fraction: Float): Float {
        return interpolator.getInterpolation(fraction)
    }
}
