package com.obledex.app.feature.cardstack.ui

import androidx.compose.runtime.State

/**
 * Helper interface for external manipulation of the card stack
 */
interface CardStackState {

    /**
     * Specifies the [CardHeightClass] that is used for all Cards in the Stack.
     */
    val cardHeightClass: CardHeightClass

    /**
     * Current expansion state.
     */
    val visibility: Float

    /**
     * Indicates if the card stack is currently collapsed.
     */
    val isCollapsed: State<Boolean>

    /**
     * Indicates if the card stack is currently fully expanded.
     */
    val isExpanded: State<Boolean>

    /**
     * Indicates the number of cards in the stack
     */
    val cardCount: Int

    /**
     * Removes a card from the stack.
     */
    fun removeCard(cardId: CardId): Boolean

    /**
     * Forces the stack to expand to full visibility.
     */
    fun expand()

    /**
     * Forces the stack to collapse to its minimal visible height
     */
    fun collapse()
}
