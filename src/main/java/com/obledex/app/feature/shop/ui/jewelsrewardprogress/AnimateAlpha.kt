/*
 * Animates the given value to 1 over one second, suspending the caller until it finishes or is
 * cancelled.
 */
package com.obledex.app.feature.shop.ui.jewelsrewardprogress

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun animateAlpha(alpha: Animatable<Float, AnimationVector1D>) {
    alpha.animateTo(
        1f,
        animationSpec = tween(durationMillis = 1_000),
    )
}
