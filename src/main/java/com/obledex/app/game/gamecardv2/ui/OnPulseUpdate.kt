/*
 * Unpacks a pair holding a should-pulse flag and a pulse count, then forwards both unchanged to
 * handlePulseUpdate, together with the composition, the pulse animatable and the animation.
 */
package com.obledex.app.game.gamecardv2.ui

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieAnimatable
import com.obledex.app.core.components.lottie.model.LottieAnimation

internal suspend fun onPulseUpdate(
    pair: Pair<Boolean, Int>,
    composition: LottieComposition,
    pulse: LottieAnimatable,
    animation: LottieAnimation
) {
    val (shouldPulse, pulseCount) = pair

    handlePulseUpdate(
        shouldPulse,
        pulseCount,
        composition,
        pulse,
        animation
    )
}
