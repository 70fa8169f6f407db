/*
 * Holds the reducer's single action, which replaces the item set and, when given, the requested
 * front card.
 */
package com.obledex.app.core.components.cardstack.model

import com.obledex.app.core.business.cardstack.CardModel

sealed class CardStackAction {
	data class UpdateItems(
		val items: Set<CardItem>,
		val topCard: CardModel? = null
	) : CardStackAction()
}
