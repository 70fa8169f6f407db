/*
 * Animates the top card's vertical fraction back to 0 over 300 ms, starting from rest.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.tween
import kotlin.math.roundToInt

internal suspend fun dragStoppedSnapBack(topCard: CardData) = topCard.yFraction.animateTo(
  targetValue = 0.0f,
  animationSpec = tween(durationMillis = 300f.roundToInt()),
)
