/*
 * Animates a card's yFraction to 1 over 500 ms and keeps the offset returned by swipe(). It then
 * removes the card and either collapses the stack or swipes to that offset plus
 * visibleCardHeaderPx.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.tween
import kotlin.math.roundToInt

internal suspend fun CardStackStateImpl.removeCardAndSwipe(card: CardData, cardId: CardId) {
    card.yFraction.animateTo(1f, tween(500f.roundToInt()))

    val oldOffset: Float = this.swipe()
    this._cards.remove(card)
    if (this._cards.isEmpty()) {
        this.collapse()
        return
    } else {
        // A failed swipeTo is logged and not rethrown, so the card stays removed.
        runCatching {
            this.swipeTo(oldOffset + this.visibleCardHeaderPx)
        }.onFailure {
            logger.warn { "removeCard: $cardId -> swipeTo interrupted" }
        }
        return
    }
}
