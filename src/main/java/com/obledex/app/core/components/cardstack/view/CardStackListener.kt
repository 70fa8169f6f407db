package com.obledex.app.core.components.cardstack.view

import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.cardstack.CardState

/**
 * Every callback has an empty default body, so an implementer overrides only the events it needs
 * and the rest do nothing. A new callback added with a default body leaves existing implementers
 * compiling unchanged.
 */
interface CardStackListener {

    /**
     * Called when a [CardModel] is ready
     */
    fun onCardReady(cardModel: CardModel) {}

    /**
     * Called when the set of [CardModel]s currently loaded in the stack has changed
     *
     * @param cardModels  the new set of cards loaded in the stack
     */
    fun onCardsUpdated(cardModels: List<CardModel>) {}

    /**
     * Called when the top [CardModel] in the stack changes
     *
     * @param cardModel  the [CardModel] currently at the top of the stack, if any
     * @param state  the [CardState] of the top [CardModel], if any
     * @param isFocusMode  whether the stack is in focus mode
     */
    fun onTopCardChanged(cardModel: CardModel?, state: CardState?, isFocusMode: Boolean) {}

    /**
     * Called when visibility of the card stack is changed
     *
     * @param visibility of the container
     */
    fun onVisibilityChanged(visibility: Float) {}

    /**
     * Called when a card has been removed from the card stack
     *
     * @param cardModel  the [CardModel] removed from the stack
     */
    fun onCardRemoved(cardModel: CardModel) {}
}
