/*
 * Fades the background to full opacity with the Animatable's default spring, suspending until the
 * animation settles.
 */
package com.obledex.app.feature.dailystreak.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun revealBackground(backgroundAlpha: Animatable<Float, AnimationVector1D>) {
    backgroundAlpha.animateTo(
        targetValue = 1f
    )
}
