/*
 * Animates a produced Float state from 0f to 1f over a 2000 ms tween and writes each frame's value
 * into the state.
 */
package com.obledex.app.ui.test

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.ProduceStateScope

suspend fun ProduceStateScope<Float>.animateAlpha() {
    animate(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = tween(durationMillis = 2000),
    ) { value, velocity ->
        this.value = value
    }
}
