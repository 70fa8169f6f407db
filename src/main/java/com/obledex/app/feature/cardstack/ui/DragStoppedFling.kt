/*
 * Animates the top card's vertical fraction out to 1 over 500 ms, starting from the release
 * velocity and decelerating.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlin.math.roundToInt

internal suspend fun dragStoppedFling(topCard: CardData, velocity: Float) = topCard.yFraction.animateTo(
  targetValue = 1.0f,
  animationSpec = tween(durationMillis = 500f.roundToInt(), easing = LinearOutSlowInEasing),
  initialVelocity = velocity,
)
