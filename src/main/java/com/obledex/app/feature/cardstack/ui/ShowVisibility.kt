/*
 * Animates stack visibility to 1 over 300 ms, returning failures as a Result instead of throwing.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.tween
import kotlin.math.roundToInt

internal suspend fun showVisibility(stack: CardStackStateImpl) = kotlin.runCatching {
  stack._visibility.animateTo(
    targetValue = 1.0f,
    animationSpec = tween(durationMillis = 300f.roundToInt()),
  )
}
