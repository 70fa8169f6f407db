/*
 * Fades one item in after a delay that grows with its index, so items with higher indexes appear
 * later.
 */
package com.obledex.app.feature.dailystreak.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

private suspend fun delayedFadeIn(index: Int, alpha: Animatable<Float, AnimationVector1D>) {
    // Index 3 waits 150 ms, then the 75 ms tween runs.
    delay(50.milliseconds * index)
    alpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(75)
    )
}
