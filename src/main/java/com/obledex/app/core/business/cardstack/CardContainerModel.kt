/*
 * Describes a card that groups child cards and names a default one by an Int.
 */
package com.obledex.app.core.business.cardstack

interface CardContainerModel : CardModel {
    val defaultCard: Int
    val cards: List<CardModel>

}
