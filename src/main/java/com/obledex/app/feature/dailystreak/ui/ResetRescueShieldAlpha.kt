/*
 * Animates the rescue shield's alpha back to 0 with the default spring, hiding it again.
 */
package com.obledex.app.feature.dailystreak.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun resetRescueShieldAlpha(rescueShieldAlpha: Animatable<Float, AnimationVector1D>) {
    rescueShieldAlpha.animateTo(0f)
}
