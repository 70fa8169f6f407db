/*
 * Runs the same endless two-second loop towards 2, but only after a 500 ms pause. Started
 * alongside an undelayed loop, it trails that loop by a quarter cycle.
 */
package com.obledex.app.feature.shop.ui.jewelsrewardprogress

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween

import kotlinx.coroutines.delay

private suspend fun animateFractionRepeatAfterDelay(fraction2: Animatable<Float, AnimationVector1D>) {
    delay(500L)
    fraction2.animateTo(
        2f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 2_000))
    )
}
