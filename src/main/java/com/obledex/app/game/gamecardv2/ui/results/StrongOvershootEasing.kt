/*
 * Wraps Android's OvershootInterpolator, with tension 4, as a Compose Easing, so animations
 * overshoot their target before settling.
 */
package com.obledex.app.game.gamecardv2.ui.results

import android.view.animation.OvershootInterpolator
import androidx.compose.animation.core.Easing

object StrongOvershootEasing : Easing {
    private val interpolator = OvershootInterpolator(4f)
    override fun transform(fraction: Float): Float {
        return interpolator.getInterpolation(fraction)
    }
}
