/*
 * Ends a drag on the top card, running both animations of each branch concurrently and awaiting
 * them before the card is touched again.
 */
package com.obledex.app.feature.cardstack.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.math.abs

internal suspend fun CoroutineScope.handleDragStopped(
  stack: CardStackStateImpl,
  topCard: CardData,
  velocity: Float,
  velocityThreshold: Float,
) {
  // Snap back unless velocity is positive and above the threshold; NaN also snaps back, as does
  // 800 against threshold 1000.
  if (!(velocity > 0f) || !(abs(velocity) > velocityThreshold)) {
    listOf(
      async { dragStoppedSnapBack(topCard) },
      async { showVisibilityAgain(stack) },
    ).awaitAll()
    topCard.isAnimating = false
    return
  }

  listOf(
    async { dragStoppedFling(topCard, velocity) },
    async { showVisibility(stack) },
  ).awaitAll()

  stack._cards.remove(topCard)
  if (topCard.isRemovable(true)) {
    stack.logger.debug { "onDragStopped: removed top card ${topCard.id}" }
    return
  }

  stack.addCardInternal(
    topCard,
    null,
  )
}
