/*
 * Animates the given scale value to 1 over one second, using OvershootEasing(6f) instead of the
 * default tween easing. The call suspends until the animation ends or its coroutine is cancelled.
 */
package com.obledex.app.feature.shop.ui.jewelsrewardprogress

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

import com.obledex.app.compose.ui.OvershootEasing

private suspend fun animateCheckScale(checkScale: Animatable<Float, AnimationVector1D>) {
    checkScale.animateTo(
        1f,
        animationSpec = tween(
            durationMillis = 1_000,
            easing = OvershootEasing(6f),
        )
    )
}
