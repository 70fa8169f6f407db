/*
 * Fades alpha in to fully opaque over a fixed 750 ms tween, suspending until done.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun alphaToOne(
    alpha: Animatable<Float, AnimationVector1D>
) = alpha.animateTo(1F, animationSpec = tween(durationMillis = 750))
