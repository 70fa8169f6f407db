/*
 * Adapts the shared overshoot interpolator to Compose's Easing, passing each animation fraction
 * straight through.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.animation.core.Easing

import com.obledex.app.core.android.animation.Interpolators

object OvershootEasing : Easing {
    override fun transform(fraction: Float): Float = Interpolators.OVERSHOOT.getInterpolation(
        fraction,
    )
}
