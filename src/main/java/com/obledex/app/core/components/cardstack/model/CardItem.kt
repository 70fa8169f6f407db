/*
 * Wraps a card model so that sets of stack items match entries by the model's object identity
 * rather than by its equals.
 */
package com.obledex.app.core.components.cardstack.model

import com.obledex.app.core.business.cardstack.CardModel

class CardItem(
	val cardModel: CardModel,
) {
	override fun equals(other: Any?): Boolean {
		return (other as? CardItem)?.cardModel === this.cardModel
	}

	override fun hashCode(): Int {
		return cardModel.hashCode()
	}
}
