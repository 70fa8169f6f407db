/*
 * Finds the GameCardModel for a card: the card itself, or a container's default card if it is one,
 * else null.
 */
@file:JvmName("GameCardModelKt")

package com.obledex.app.game.domain.models

import com.obledex.app.core.business.cardstack.CardContainerModel
import com.obledex.app.core.business.cardstack.CardModel

val CardModel.gameCard: GameCardModel?
  get() {

    return if (this is GameCardModel) {
        this
    } else if (this is CardContainerModel) {
        cards[defaultCard] as? GameCardModel
    } else {
        null
    }

  }
