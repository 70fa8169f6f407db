/*
 * Scales the rescue shield up to full size (scale 1) over 1000 ms, suspending the caller until the
 * tween ends.
 */
package com.obledex.app.feature.dailystreak.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun growRescueShield(rescueShieldScale: Animatable<Float, AnimationVector1D>) {
    rescueShieldScale.animateTo(
        targetValue = 1f,
        animationSpec = tween(1000)
    )
}
