/*
 * Load status of a card's background: CardView sets Loading while an image request is pending and
 * Ready once it succeeds or fails, or when no image or only a color is set.
 */
package com.obledex.app.core.components.cardstack.view

sealed class CardViewState {
    object Loading: CardViewState()
    object Ready: CardViewState()
}
