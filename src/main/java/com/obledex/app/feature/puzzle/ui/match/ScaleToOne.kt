/*
 * Grows scale to 1 over 750 ms with the shared overshoot easing, suspending the caller until
 * finished.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

import com.obledex.app.compose.ui.Easings

internal suspend fun scaleToOne(
    scale: Animatable<Float, AnimationVector1D>
) = scale.animateTo(1F, animationSpec = tween(durationMillis = 750, easing = Easings.overshoot))
