/*
 * Holds the immutable card stack state: its items and an optional card that has been asked to show
 * in front.
 */
package com.obledex.app.core.components.cardstack.model

import com.obledex.app.core.business.cardstack.CardModel

data class CardStackState(
	val items: Set<CardItem> = emptySet(),
	val topCard: CardModel? = null,
)
