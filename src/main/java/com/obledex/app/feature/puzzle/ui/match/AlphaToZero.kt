/*
 * Fades alpha out to 0 using Animatable's default spring, suspending until it settles.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun alphaToZero(
    alpha: Animatable<Float, AnimationVector1D>
) = alpha.animateTo(0F)
