/*
 * Function object removing a card, by id, from the stack.
 */
package com.obledex.app.feature.cardstack.ui

internal class AddCardRemover(
    private val stack: CardStackStateImpl,
) : (CardId) -> Unit {
    override fun invoke(cardId: CardId) {
        stack.removeCard(cardId)
    }
}
