/*
 * Cards to display together with the index of the default card.
 */
package com.obledex.app.core.components.cardstack.model

import com.obledex.app.core.business.cardstack.CardModel

data class CardContainerItems(
    val items: List<CardModel>,
    val defaultItem: Int
)
