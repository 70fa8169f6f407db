/*
 * Raises the rescue shield's alpha to 1 over a 1000 ms tween, suspending the caller until the
 * animation finishes.
 */
package com.obledex.app.feature.dailystreak.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun fadeInRescueShield(rescueShieldAlpha: Animatable<Float, AnimationVector1D>) {
    rescueShieldAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(1000)
    )
}
