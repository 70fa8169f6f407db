/*
 * Raises stack visibility to 1 in 300 ms; any exception is captured in the returned Result.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.tween
import kotlin.math.roundToInt

internal suspend fun showVisibilityAgain(stack: CardStackStateImpl) = kotlin.runCatching {
  stack._visibility.animateTo(
    targetValue = 1.0f,
    animationSpec = tween(durationMillis = 300f.roundToInt()),
  )
}
