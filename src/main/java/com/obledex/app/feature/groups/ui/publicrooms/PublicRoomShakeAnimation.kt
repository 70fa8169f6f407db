/*
 * Drives one Dp animatable through five 60 ms legs, about 300 ms in total; each animateTo suspends
 * until it finishes, so the legs run strictly one after another.
 */
package com.obledex.app.feature.groups.ui.publicrooms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Easings

/**
 * Shakes horizontally with a decaying amplitude (30, -30, 15, -15 dp), then settles back at 0.
 */
internal suspend fun playShakeAnimation(shake: Animatable<Dp, AnimationVector1D>) {
    // The first and last legs use the shared ease curves, and the middle legs are linear.
    shake.animateTo(30.dp, tween(60, easing = Easings.curveEaseIn))
    shake.animateTo(-30.dp, tween(60, easing = LinearEasing))
    shake.animateTo(15.dp, tween(60, easing = LinearEasing))
    shake.animateTo(-15.dp, tween(60, easing = LinearEasing))
    shake.animateTo(0.dp, tween(60, easing = Easings.curveEaseOut))
}
