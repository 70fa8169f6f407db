/*
 * Shrinks scale to 0 with Animatable's default spring, suspending until it settles.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun scaleToZero(
    scale: Animatable<Float, AnimationVector1D>
) = scale.animateTo(0F)
