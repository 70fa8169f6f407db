/*
 * Helpers that find a game card, either as the card itself or as the default card model inside a
 * card container.
 */
@file:JvmName("GameCardModelKt")

package com.obledex.app.game.gamecard.model

import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel

fun CardModel.isGameCard() =
    this is GameCardModel || (this is CardContainerViewModel && defaultCardModel is GameCardModel)

/**
 * Returns null for any other card, so the result is non-null exactly when isGameCard is true.
 */
fun CardModel.getGameCard(): GameCardModel? {
    return if (this is GameCardModel) {
        this
    } else if (this is CardContainerViewModel) {
        defaultCardModel as? GameCardModel
    } else {
        null
    }
}
