/*
 * Adapts the shared overshoot interpolator to Compose's Easing so animation specs can reuse it.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.compose.animation.core.Easing
import com.obledex.app.core.android.animation.Interpolators

object OvershootEasing : Easing {
    override fun transform(fraction: Float) = Interpolators.OVERSHOOT.getInterpolation(fraction)
}
