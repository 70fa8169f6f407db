/*
 * Fades one item out after the same 50 ms-per-index delay as the fade-in.
 */
package com.obledex.app.feature.dailystreak.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

private suspend fun delayedFadeOut(index: Int, alpha: Animatable<Float, AnimationVector1D>) {
    delay(50.milliseconds * index)
    // No spec is given, so the Animatable's default spring is used.
    alpha.animateTo(
        targetValue = 0f
    )
}
