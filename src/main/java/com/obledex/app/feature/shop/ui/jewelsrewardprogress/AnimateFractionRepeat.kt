/*
 * Loops the value from its starting point to 2 every two seconds with no end. The call never
 * returns normally, so cancel its coroutine to stop the loop.
 */
package com.obledex.app.feature.shop.ui.jewelsrewardprogress

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween

private suspend fun animateFractionRepeat(fraction1: Animatable<Float, AnimationVector1D>) {
    fraction1.animateTo(
        2f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 2_000))
    )
}
