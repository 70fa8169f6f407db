/*
 * Settles the stack after a drag: positive velocity collapses it, and any other velocity expands
 * it.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.tween
import kotlin.math.roundToInt

internal suspend fun settleDragStopped(stack: CardStackStateImpl, velocity: Float) {
  if (velocity > 0f) {
    // Failures from doCollapse are swallowed, so the single-card check still runs.
    runCatching { stack.doCollapse(velocity) }
    val topCard = stack._cards.firstOrNull()
    // Only a lone removable card is flung out and dropped.
    if (stack._cards.size == 1 && topCard != null && topCard.isRemovable(true)) {
      topCard.isAnimating = true
      topCard.yFraction.animateTo(
        targetValue = 1.0f,
        animationSpec = tween(durationMillis = 300f.roundToInt()),
        initialVelocity = velocity,
      )
      stack._cards.remove(topCard)
    }
    return
  }

  stack.doExpand(velocity)
}
